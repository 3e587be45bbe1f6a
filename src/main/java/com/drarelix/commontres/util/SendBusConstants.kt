/*
 * Groups string constants used as event type tags. A sender and a receiver match only when the
 * string values are equal, so the value counts, not the constant name.
 */
package com.drarelix.commontres.util

object SendBusConstants {
    //关闭当前页面
    const val FINISH_ = "finish_"
    const val FINISH_LOGIN = "FINISH_LOGIN"
    /**
     * The value is lowercase, unlike FINISH_LOGIN, and string equality is case-sensitive.
     */
    const val FINISH_MAIN = "finish_main"
    const val PAY_WX = "PAY_WX"
    const val ADAPTER_TO_IMG = "ADAPTER_TO_IMG"
    const val ADAPTER_DEL_IMG = "ADAPTER_DEL_IMG"
    const val BY_USER_NAME = "BY_USER_NAME"
    const val BY_USER_IMG = "BY_USER_IMG"
    const val SHOP_PEO_LIAO = "SHOP_PEO_LIAO"
    const val FEED_IMG = "FEED_IMG"
    const val USER_UN_LOGIN = "USER_RE_LOGIN"
    const val CHANGE_VIP = "CHANGE_VIP"
    const val FEN_LEI_CONTENT = "FEN_LEI_CONTENT"
    const val CHOOSE_AREA = "CHOOSE_AREA"
    // 登录页 微信登录
    const val WX_CODE_LOGIN = "wx_code_login"
    // 登录页 微信绑定
    const val WX_BIND_LOGIN = "wx_bind_login"
    const val SHOP_INFO = "SHOP_INFO"

}
