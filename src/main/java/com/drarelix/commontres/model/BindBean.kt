/*
 * Mutable holder for two text fields and a check flag, all var.
 */
package com.drarelix.commontres.model

data class BindBean(
    var mContent: String,
    var mContentEn: String,
    var isCheck: Boolean
)
