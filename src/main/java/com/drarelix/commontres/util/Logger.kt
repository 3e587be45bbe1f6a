package com.drarelix.commontres.util

import android.util.Log

/**
 * 调试日志。任何值都按 toString 打印，null 打印为 "null"。
 */
object Logger {
    private const val TAG = "Logger"

    fun d(msg: Any?) {
        Log.d(TAG, msg.toString())
    }
}
