package com.obvivio.guangnyu.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * The request runs on the io thread and the observer on the main thread, since the observers
     * touch views.
     */
    public static <T> ObservableTransformer<T, T> obcompose() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
