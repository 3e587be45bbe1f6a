/*
 * Keeps the view reference that init sets and close clears, and gathers subscriptions from
 * addSubscription into one CompositeDisposable. close drops both. Call init before
 * checkViewAttached, and call close when the view goes away.
 */
package com.drarelix.commontres.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<V : IBaseView> : IPresenter<V> {
    var mRootView: V? = null //View 的引用
        private set

    private val mDisposable = CompositeDisposable() //管理RxJava，主要针对RxJava使用

    override fun init(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun close() {
        mRootView = null
        if (!mDisposable.isDisposed) //取消所有正在执行的订阅
            // clear disposes the current subscriptions but leaves the container open, so
            // addSubscription still works after close and a later init.
            mDisposable.clear()
    }

    private fun isViewAttached(): Boolean {
        return mRootView != null
    }

    //抛出运行时异常
    fun checkViewAttached() {
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }


    fun addSubscription(disposable: Disposable) {
        this.mDisposable.add(disposable)
    }


    /**
     * 未调用 init 绑定 View 时抛出的异常
     */
    private class MvpViewNotAttachedException : RuntimeException("P是否初始化了,注意一下Init")


}
