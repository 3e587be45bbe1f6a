/*
 * Response shape holding code, msg and a list of entries with an id and nameCn/nameEn.
 */
package com.drarelix.commontres.model

data class BrandModel(
    val code: Int,
    val `data`: List<Data>,
    val msg: String
) {
    data class Data(
        val id: Int,
        val nameCn: String,
        val nameEn: String
    )
}
