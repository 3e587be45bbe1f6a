package com.drarelix.commontres.model

/**
 * 通用应答：code、msg，以及一段字符串 data。
 * data 的含义由接口决定：收藏状态 "true"/"false"、收藏切换结果 "1"/"0"、对比数量、支付宝订单串等。
 * Every field has a default, so Gson builds it through the no-argument constructor and a field
 * missing from the JSON keeps its default.
 */
data class NormalModel(
    val code: Int = 0,
    val msg: String = "",
    val data: String = ""
)
