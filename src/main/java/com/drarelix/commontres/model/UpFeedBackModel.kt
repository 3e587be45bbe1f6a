/*
 * Carries one feedback submission as four strings: image, content, phone, type.
 */
package com.drarelix.commontres.model

data class UpFeedBackModel(val image:String,val content:String,val phone:String,val type:String)
