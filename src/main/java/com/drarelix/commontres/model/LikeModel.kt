/*
 * Pairs a numeric code and message with a list of Data entries, each tying a userId to one goods
 * item.
 */
package com.drarelix.commontres.model

data class LikeModel(
    val code: Int,
    val data: List<Data>,
    val msg: String
) {
    class Data(
        val createTime: String,
        val goodsId: Int,
        val goodsImage: String,
        val goodsName: String,
        val id: Int,
        val isTop: Int,
        val status: Int,
        val userId: Int
    )
}
