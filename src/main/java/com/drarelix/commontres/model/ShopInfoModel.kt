/*
 * Holds a response envelope of status code, message and one product record; both levels implement
 * Serializable so the whole object can be written with Java serialization.
 */
package com.drarelix.commontres.model

import java.io.Serializable

data class ShopInfoModel(
    val code: Int,
    val data: Data,
    val msg: String
):Serializable{
    /**
     * Must be Serializable too, since serializing the outer model also writes this record and
     * otherwise throws NotSerializableException; isCheck defaults to false.
     */
    class Data(
        val beneficialJson: String?,
        val brandId: Int,
        val componentJson: String,
        val componentRatioJson: String,
        val countryId: Int,
        val createTime: String,
        val descriptionCn: String,
        val descriptionEn: String,
        val firstProductId: Int,
        val harmfulnessJson: String,
        val id: Int,
        val itemNo: String,
        val productImages: String,
        val productNameCn: String,
        val productNameEn: String,
        val reportJson: String,
        val secondProductId: Int,
        var isCheck: Boolean = false,
        var firstProductName: String,
        var secondProductName: String,
        var countryName: String,
        var brandName: String,
        val updateTime: String
    ):Serializable
}
