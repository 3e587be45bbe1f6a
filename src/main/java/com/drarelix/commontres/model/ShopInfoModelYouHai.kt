package com.drarelix.commontres.model

/**
 * 有害/有益成分的一项（harmfulnessJson、beneficialJson 数组中的元素）。
 * ico is the URL of an SVG icon; extra_info lists the ingredients behind this entry, and only its
 * size is shown.
 */
data class ShopInfoModelYouHai(
    val ico: String? = null,
    val title: String = "",
    val sub_title: String = "",
    val extra_info: List<Any>? = null
)
