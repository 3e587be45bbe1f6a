/*
 * Generic envelope pairing a status code and message with an optional payload.
 */
package com.drarelix.commontres.net

data class BaseResponseBean<T>(val code: Int, val msg: String,  val mData: T?) {

   }
