/*
 * Wraps one order record behind a code and message; amount is a Double, and payType and status are
 * integer codes.
 */
package com.drarelix.commontres.model

data class OrderModel(
    val code: Int,
    val data: Data,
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
