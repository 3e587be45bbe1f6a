/*
 * Carries WeChat Pay parameters as strings; each one defaults to empty when the reply leaves it
 * out.
 */
package com.drarelix.commontres.model

/**
 * 微信支付参数（pay/getPayParam，payType 1）。
 */
data class WxModel(
    val data: DataBean = DataBean()
) {
    class DataBean(
        val appid: String = "",
        val mch_id: String = "",
        val nonce_str: String = "",
        val prepay_id: String = ""
    )
}
