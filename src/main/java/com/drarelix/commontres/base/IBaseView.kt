/*
 * View contract that lets a presenter show and hide loading.
 */
package com.drarelix.commontres.base

interface IBaseView {

    fun showLoading()

    fun hideLoading()
}
