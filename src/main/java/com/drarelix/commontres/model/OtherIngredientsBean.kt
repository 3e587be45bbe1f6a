/*
 * Holds one mutable title, which the generated equals and copy use.
 */
package com.drarelix.commontres.model

data class OtherIngredientsBean(
    var mTitle: String
)
