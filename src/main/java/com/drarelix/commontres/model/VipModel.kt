/*
 * Wraps a status code and message around a list of payment records, each with amount, order
 * number, pay type and status.
 */
package com.drarelix.commontres.model

data class VipModel(
    val code: Int,
    val data: List<Data>,
    val msg: String
) {
    class Data(
        val amount: Double,
        val createTime: String,
        val id: Int,
        val orderSn: String,
        val payName: Any,
        val payType: Int,
        val status: Int,
        val updateTime: Any,
        val userId: Int
    )
}
