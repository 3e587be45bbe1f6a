/*
 * Supplies a reusable transformer, applied with compose, that subscribes upstream on the io pool
 * and delivers results on the Android main thread.
 */
package com.drarelix.commontres.schedulers

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 线程切换：上游在 io 线程订阅（网络请求在此执行），下游回到主线程，回调里可以直接操作 View。
 */
object RxSchedulers {

    /**
     * Generic per call, so each stream keeps its own element type.
     */
    fun <T> ioToMain(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
