/*
 * Holds an article detail reply; every field has a default, so a missing data object or field
 * leaves empty strings.
 */
package com.drarelix.commontres.model

/**
 * 文章详情（article/{id}）：image 为逗号分隔的图片地址，name 为作者，createTime 为发布时间。
 */
data class WenZhangXqModel(
    val data: DataBean = DataBean()
) {
    class DataBean(
        val title: String = "",
        val content: String = "",
        val image: String = "",
        val name: String = "",
        val createTime: String = ""
    )
}
