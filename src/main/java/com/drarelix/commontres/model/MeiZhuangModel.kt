/*
 * Holds a code, a message and one paged Data block whose records carry titled entries with
 * content, image, view count and an integer top flag.
 */
package com.drarelix.commontres.model

data class MeiZhuangModel(
    val code: Int,
    val data: Data,
    val msg: String
) {
    /**
     * Data and Record are plain nested classes, not data classes, so they compare by identity
     * rather than by field values.
     */
    class Data(
        val countId: Any,
        val current: Int,
        val hitCount: Boolean,
        val maxLimit: Any,
        val optimizeCountSql: Boolean,
        val pages: Int,
        val records: List<Record>,
        val searchCount: Boolean,
        val size: Int,
        val total: Int
    )

    class Record(
        val content: String,
        val createTime: String,
        val description: String,
        val id: Int,
        val image: String,
        val isTop: Int,
        val pageViews: Int,
        val status: Int,
        val title: String,
        val updateTime: Any,
        val userId: Int
    )
}
