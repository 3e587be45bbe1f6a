/*
 * Holds one mutable title, which the generated equals, hashCode and copy use.
 */
package com.drarelix.commontres.model

data class ProductDescriptionBean(
    var mTitle: String
)
