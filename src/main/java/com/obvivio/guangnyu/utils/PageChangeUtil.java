package com.obvivio.guangnyu.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment changes in an activity's container. Pushed fragments go on the back stack under their
 * class name, which PopBackStack uses to leave them again.
 */
public class PageChangeUtil {

    public static void ReplaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Replaces the container's fragment, and back brings the previous one again.
     */
    public static void ReplaceFragmentAddBack(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Pops the back stack entry of the given pushed fragment; flags 1 (POP_BACK_STACK_INCLUSIVE)
     * pops that entry itself.
     */
    public static void PopBackStack(FragmentActivity activity, Fragment fragment, int flags) {
        activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), flags);
    }

    /**
     * Hides from and shows to, adding it on its first use, so each fragment keeps its view and
     * content. A hidden fragment stays resumed, so onResume is called again on the shown one:
     * callers refresh there on every switch.
     */
    public static void switchFragment(FragmentActivity activity, Fragment from, Fragment to, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        boolean shownAgain = to.isAdded();
        FragmentTransaction transaction = manager.beginTransaction().hide(from);
        if (shownAgain) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to);
        }
        transaction.commit();
        manager.executePendingTransactions();
        if (shownAgain && to.isResumed()) {
            to.onResume();
        }
    }

    /**
     * As switchFragment, with the bundle added to the arguments of to. The instance is reused, so
     * the values are put into its existing arguments.
     */
    public static void switchFragmentWithBundle(FragmentActivity activity, Fragment from, Fragment to, int containerId, Bundle bundle) {
        if (to.getArguments() == null) {
            to.setArguments(bundle);
        } else {
            to.getArguments().putAll(bundle);
        }
        switchFragment(activity, from, to, containerId);
    }
}
