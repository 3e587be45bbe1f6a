/*
 * Minimal pairing of a payment amount with its creation time.
 */
package com.drarelix.commontres.model

data class VipModel2(
    val amount: Double,
    val createTime: String
)
