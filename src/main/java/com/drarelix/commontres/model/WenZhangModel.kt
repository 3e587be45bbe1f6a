package com.drarelix.commontres.model

/**
 * 文章分页（article/page）与发布文章（article）的应答。发布时只读 code 和 msg。
 */
data class WenZhangModel(
    val code: Int = 0,
    val msg: String = "",
    val data: DataBean = DataBean()
) {
    class DataBean(
        val records: List<RecordsBean> = emptyList()
    ) {
        /**
         * image is a comma-separated list of URLs; the list shows the first one.
         */
        class RecordsBean(
            val id: Int = 0,
            val image: String? = null,
            val title: String = "",
            val content: String = ""
        )
    }
}
