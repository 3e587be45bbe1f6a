/*
 * Response holding code, msg and a list of entries with an id, Cn/En names and String timestamps.
 */
package com.drarelix.commontres.model

data class CityModel(
    val code: Int,
    val `data`: List<Data>,
    val msg: String
) {
    data class Data(
        val createTime: String,
        val id: Int,
        val nameCn: String,
        val nameEn: String,
        val updateTime: String
    )
}
