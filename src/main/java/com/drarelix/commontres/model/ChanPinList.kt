package com.drarelix.commontres.model

/**
 * 用户的对比列表（user/queryCompared）。data 里可能有 null 项，调用方会跳过。
 */
data class ChanPinList(
    val data: List<DataBean?> = emptyList()
) {
    /**
     * isCheck is local state only (the server does not send it); it starts false and is flipped
     * by the list row. id is text, e.g. "12", and beneficialJson is a JSON string of {title} objects.
     */
    class DataBean(
        val id: String = "",
        var isCheck: Boolean = false,
        val productImages: String = "",
        val productNameCn: String = "",
        val beneficialJson: String? = null,
        val countryId: String? = null
    )
}
