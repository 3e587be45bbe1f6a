package com.drarelix.commontres.model

/**
 * 商品搜索（item/searchItem）的应答：data.list 是当前页的商品。
 */
data class CategorizedGoodModel(
    val data: DataBean = DataBean()
) {
    class DataBean(
        val list: List<ListBean> = emptyList()
    ) {
        /**
         * Plain class: rows with the same fields are still different rows.
         * countryId arrives as text (a JSON number is read as its digits) and is turned into an
         * Int by the adapters. beneficialJson is a JSON array here, not the JSON string that
         * ShopInfoModel carries.
         */
        class ListBean(
            val id: Int = 0,
            val brandId: Int? = null,
            val productImages: String? = null,
            val productNameCn: String? = null,
            val countryId: String? = null,
            val componentCount: Int = 0,
            val beneficialJson: List<BeneficialJsonBean>? = null
        ) {
            /**
             * 有益标签，title 为英文名，例如 "Moisturising"。
             */
            class BeneficialJsonBean(
                val title: String? = null
            )
        }
    }
}
