/*
 * Contract for a view that switches among loading, error, no-network, content and empty states,
 * with a click callback for the network-error page.
 */
package com.drarelix.commontres.view

interface IPager {

    /**
     * 加载中
     */
    fun showLoading()

    /**
     * 错误页
     */
    fun showError()

    /**
     * 无网络页
     */
    fun showNetError()

    /**
     * 内容页
     */
    fun showContent()

    /**
     * 无数据页
     */
    fun showEmpty()

    /**
     * 网络错误页面点击
     */
    interface OnPagerClickListener{
        fun onPagerClick()
    }

}
