/*
 * Flat pair of a String id and nameCn, unlike BrandModel's Int id.
 */
package com.drarelix.commontres.model

data class BrandModel2(
    val id: String,
    val nameCn: String
)
