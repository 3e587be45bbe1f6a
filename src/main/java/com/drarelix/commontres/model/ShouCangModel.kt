package com.drarelix.commontres.model

/**
 * 收藏分页（user/collectPage）：每条收藏的商品在 items 里，商品不存在时 items 为 null。
 */
data class ShouCangModel(
    val data: List<DataBean> = emptyList()
) {
    class DataBean(
        val items: ItemsBean? = null
    ) {
        /**
         * beneficialJson is a JSON string of {title} objects; countryId is text holding the
         * country's numeric id.
         */
        class ItemsBean(
            val id: Int = 0,
            val productImages: String = "",
            val productNameCn: String = "",
            val beneficialJson: String? = null,
            val countryId: String? = null
        )
    }
}
