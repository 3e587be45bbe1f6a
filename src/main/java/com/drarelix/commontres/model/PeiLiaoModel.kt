/*
 * Holds a code, a message and a list of entries, each with nameCn, nameEn, an ewg integer and
 * string timestamps.
 */
package com.drarelix.commontres.model

data class PeiLiaoModel(
    val code: Int,
    val data: List<Data>,
    val msg: String
) {
    class Data(
        val createTime: String,
        val ewg: Int,
        val id: Int,
        val nameCn: String,
        val nameEn: String,
        val updateTime: String
    )
}
