package com.drarelix.commontres.util

import android.content.Intent

import org.greenrobot.eventbus.EventBus

object SendBus {

    /**
     * 注册EventBus
     * @param subscriber Any
     */
    fun register(subscriber: Any){
        EventBus.getDefault().register(subscriber)
    }

    /**
     * 取消注册
     * @param subscriber Any
     */
    fun unRegister(subscriber: Any){
        EventBus.getDefault().unregister(subscriber)
    }

    /**
     * 触发EventBus
     * @param mIntent Intent?
     * @param mType String?
     * @param obj Any?
     */
    fun sendBus(mIntent: Intent?,mType: String?,obj: Any?) {
        // Subscribers receive a SendBusManger wrapping the type, intent and payload, never the raw
        // object.
        EventBus.getDefault().post(SendBusManger(mType, mIntent,obj))
    }

    /**
     * 触发EventBus
     * @param mType String?
     * @param obj Any?
     */
    fun sendBus(mType: String?,obj: Any?) {
        // Same as above, but the wrapper's intent is null.
        EventBus.getDefault().post(SendBusManger(mType, null,obj))
    }

}
