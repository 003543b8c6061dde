package com.galbeno.musicdownloader.general;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformer {

    /**
     * Work on an I/O thread, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> observable2Main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
