/*
 * Pairs a text with a mutable check flag, and toggling isCheck changes equals and hashCode.
 */
package com.drarelix.commontres.model

data class ProductComparisonBean(
    var mString: String, var isCheck: Boolean
)
