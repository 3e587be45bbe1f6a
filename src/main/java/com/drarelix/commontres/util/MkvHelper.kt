package com.drarelix.commontres.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 简单键值存储，存在 SHARED_NAME 这个 SharedPreferences 文件里（与 AppHelper 同一个文件）。
 * 需要 AppHelper.mContext 已由 Application 设好。
 */
object MkvHelper {

    private val mSp: SharedPreferences
        get() = AppHelper.mContext!!.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)

    fun encode(key: String, value: String) {
        mSp.edit().putString(key, value).apply()
    }

    /**
     * 没存过时为 0；存的是数字文本（encode 只存文本）时按数字读出，读不出也为 0。
     */
    fun getInt(key: String): Int {
        return when (val value = mSp.all[key]) {
            is Int -> value
            is Long -> value.toInt()
            is String -> value.trim().toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * 没存过时为 null。
     */
    fun getString(key: String): String? {
        return mSp.all[key]?.toString()
    }
}
