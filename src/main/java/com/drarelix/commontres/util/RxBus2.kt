/*
 * Process-wide event bus: send pushes any object into one shared PublishSubject, and only
 * subscribers attached before the send receive it. hasObservers reports whether anyone is
 * listening.
 */
package com.drarelix.commontres.util

import io.reactivex.subjects.PublishSubject

/**
 * Rx消息总线
 */
class RxBus2 {
    private val subjects = PublishSubject.create<Any>()

    fun send(event: Any) {
        subjects.onNext(event)
    }

    fun toObservable(): PublishSubject<Any> = subjects

    fun hasObservers(): Boolean = subjects.hasObservers()

    companion object {
        private val bus = RxBus2()

        @Synchronized
        fun get(): RxBus2 = bus
    }
}
