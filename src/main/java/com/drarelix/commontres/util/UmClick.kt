package com.drarelix.commontres.util

import android.content.Context

/**
 * onEvent has an empty body, so calling it has no effect.
 */
object UmClick {

    /**
     * 友盟 自定义事件
     * @param mType Int
     */
    fun onEvent(mContext: Context?, mType: Int) {
    }

}
