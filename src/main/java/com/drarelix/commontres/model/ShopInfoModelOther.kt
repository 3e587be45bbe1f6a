package com.drarelix.commontres.model

/**
 * 全部成分的一项（componentJson 数组中的元素）。
 * title and sub_title are the ingredient's names, p1 its EWG score as text, and p3 its effect
 * notes; only the first note's text is shown.
 */
data class ShopInfoModelOther(
    val title: String = "",
    val sub_title: String = "",
    val p1: String = "",
    val p3: List<P3Bean> = emptyList()
) {
    class P3Bean(
        val text: String = ""
    )
}
