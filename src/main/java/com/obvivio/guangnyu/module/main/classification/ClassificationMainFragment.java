/*
 * Shows a list of top-level categories and, in a child container, a XisofenleiFragment for the
 * selected one, passing its category id as an argument. onResume fetches the list once, or again
 * when isNeedRefresh is set. For a logged-in user it also asks the server about messages to pick
 * the message icon. The static nowId and mPosition keep the chosen category across fragment
 * instances: isItemClick replays a click on the row whose id equals nowId, and the item listener
 * swaps the child fragment and updates both fields.
 */
package com.obvivio.guangnyu.module.main.classification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.main.MainHttpMethods;
import com.obvivio.guangnyu.module.main.main.SearchActivity;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationMainFragment extends Fragment {


    ListView listView;
    View view;
    TextView tv_classsouduo;
    DafenleiAdapter adapter;
    XisofenleiFragment myFragment;
    private MainActivity context;
    private boolean isLoad = false;
    private List<FenLei1> list1;
    private Disposable disposable;
    /**
     * Static flag read and cleared in onResume; true forces the category list to be fetched again.
     */
    public static boolean isNeedRefresh;

    /**
     * Id of the last category chosen through the list; -1 means none, so isItemClick does nothing.
     */
    public static int nowId = -1;
    /**
     * Index of the selected row, static so it outlives this fragment; the item listener ignores
     * taps on this index.
     */
    public static int mPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        StatusBarUtil.setStatusBar(context, true, false);
        view = inflater.inflate(R.layout.fragment_classification, container, false);
        initView(view);
        initItemClick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume has isLoad false, so the list is fetched; later resumes skip
        // the fetch unless the flag was set.
        if (isNeedRefresh || !isLoad) {
            initYiJiFenLei();
            isNeedRefresh = false;
        }
        // Before the first load completes, isLoad is false and this does nothing; onComplete calls
        // it again.
        isItemClick();
        if (SPUtils.isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("userid", SPUtils.getUserId().toString());
            PersonalCenterHttpMethods.getInstance().isHasMessageRead(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // Status 0 selects the newsblack icon and any other status selects
                    // new_news_black; an error leaves the icon unchanged.
                    if (data.getStatus() == 0) {
                        ib_classxiaoxi.setImageDrawable(ResUtils.getDrawable(R.drawable.newsblack));
                    } else {
                        ib_classxiaoxi.setImageDrawable(ResUtils.getDrawable(R.drawable.new_news_black));
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, params);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A category reply that comes after the fragment is gone no longer reaches it.
        if (disposable != null) disposable.dispose();
    }

    /**
     * Assigned in initView during onCreateView, before onResume uses it.
     */
    ImageButton ib_classxiaoxi;

    private void initYiJiFenLei() {
        MainHttpMethods.getInstance().shouYeFenLei(new Observer<Data<FenLei1>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Data<FenLei1> fenLieData) {
                // Each reply builds a fresh adapter, so a refresh replaces all the rows.
                list1 = fenLieData.getList(FenLei1.class);
                adapter = new DafenleiAdapter(context, list1);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {
                isLoad = true;
                // This runs before the bundle is built. If nowId matches a row, the replayed click
                // moves mPosition there and commits its own child fragment, and the lines below
                // then commit one for the same index.
                isItemClick();
                myFragment = new XisofenleiFragment();
                Bundle bundle = new Bundle();
                // A refreshed list shorter than the selected position starts again at its first
                // category; an empty one has none to show.
                if (mPosition >= list1.size()) mPosition = 0;
                if (list1.isEmpty()) return;
                bundle.putString(XisofenleiFragment.TAG, list1.get(mPosition).getCatId().toString());
                myFragment.setArguments(bundle);
                FragmentTransaction transaction =
                        getChildFragmentManager()
                                .beginTransaction();
                transaction.replace(R.id.fragment_container, myFragment);
                // commitAllowingStateLoss lets the replace go through even when the reply arrives
                // after the activity state was saved; the change is then not part of that saved
                // state.
                transaction.commitAllowingStateLoss();
            }
        });
    }


    /**
     * Replays a row tap for nowId. Example: with list ids 4, 7, 9 and nowId 9, it taps row 2 and
     * scrolls to it; an id that is not in the list taps nothing.
     */
    private void isItemClick() {

        if (isLoad) {
            if (nowId == -1) {
                return;
            }
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).getCatId() == nowId) {
                    // performItemClick calls the listener from initItemClick with a newly built
                    // row view, so the selection logic runs as it would for a real tap.
                    listView.performItemClick(listView.getAdapter().getView(i, null, null), i, listView.getAdapter().getItemId(i));
                    listView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already-selected row does nothing, so a replay for the current row
                // does not rebuild the child.
                if (mPosition == position) {
                    return;
                }
                mPosition = position;
                adapter.notifyDataSetChanged();
                myFragment = new XisofenleiFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, myFragment);
                Bundle bundle = new Bundle();
                bundle.putString(XisofenleiFragment.TAG, list1.get(mPosition).getCatId().toString());
                myFragment.setArguments(bundle);
                transaction.commitAllowingStateLoss();
                // Storing the id as well as the index lets isItemClick find the same category
                // after a reload that changes the order.
                nowId = list1.get(mPosition).getCatId();
            }
        });
    }

    LinearLayout  ll_class;
    public void initView(View view) {
        ll_class = view.findViewById(R.id.ll_class);
        // Top padding equal to the status bar height keeps the content below the status bar set up
        // in onCreateView.
        ll_class.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
        listView = view.findViewById(R.id.listview);
        tv_classsouduo = view.findViewById(R.id.tv_classsouduo);
        tv_classsouduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });

        ib_classxiaoxi = view.findViewById(R.id.ib_classxiaoxi);
        ib_classxiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening messages needs a logged-in user; otherwise a toast appears and nothing
                // opens.
                if (!SPUtils.isLogin()) {
                    ToastUtil.shortToast("请先登录~");
                    return;
                }
                Intent intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
            }
        });

    }
}
