/*
 * Holds a single text value; mContent can be reassigned in place.
 */
package com.drarelix.commontres.model

data class CardViewBean(
    var mContent: String
)
