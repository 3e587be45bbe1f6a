/*
 * Plain value holder for an image URL, title and content text.
 */
package com.drarelix.commontres.model

data class TestBean(val mImgUrl:String,val mTitle:String,val mContent:String)
