package com.drarelix.commontres.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 页面状态：把目标 View 包进一个 FrameLayout，在同一位置切换加载中、错误、无网络、无数据和内容。
 *
 * build() puts the wrapper where the target was, with the target's layout params and index; the
 * target becomes the wrapper's only content. The wrapper also takes the target's id (the target
 * keeps it too), so siblings that place themselves relative to that id keep their place; a later
 * findViewById on that id therefore finds the wrapper first.
 */
class Pager private constructor(
    private val mContext: Context,
    private val mTargetView: View,
    private val mWrapper: FrameLayout
) : IPager {

    private var mLoadingView: View? = null
    private var mErrorView: View? = null
    private var mNetErrorView: View? = null
    private var mEmptyView: View? = null

    /**
     * The target's own visibility when build() ran; showContent restores it.
     */
    private val mContentVisibility = mTargetView.visibility

    override fun showLoading() {
        show(mLoadingView ?: StatusViews.loading(mContext).also { mLoadingView = add(it) })
    }

    override fun showError() {
        show(mErrorView ?: StatusViews.message(mContext, "加载失败，请稍后重试").also { mErrorView = add(it) })
    }

    override fun showNetError() {
        show(mNetErrorView ?: StatusViews.message(mContext, "网络连接失败，请检查网络").also { mNetErrorView = add(it) })
    }

    override fun showEmpty() {
        show(mEmptyView ?: StatusViews.message(mContext, "暂无数据").also { mEmptyView = add(it) })
    }

    override fun showContent() {
        hideStatusViews(null)
        mTargetView.visibility = mContentVisibility
    }

    private fun show(statusView: View) {
        mTargetView.visibility = View.GONE
        hideStatusViews(statusView)
        statusView.visibility = View.VISIBLE
    }

    private fun hideStatusViews(except: View?) {
        listOf(mLoadingView, mErrorView, mNetErrorView, mEmptyView).forEach {
            if (it != null && it !== except) it.visibility = View.GONE
        }
    }

    private fun add(view: View): View {
        mWrapper.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return view
    }

    /**
     * @param mTargetView 要切换状态的 View，必须已在布局中（有父布局）
     */
    class Builder(private val mContext: Context, private val mTargetView: View) {

        fun build(): Pager {
            val parent = mTargetView.parent as? ViewGroup
                ?: throw IllegalStateException("Pager 的目标 View 还没有父布局")
            val index = parent.indexOfChild(mTargetView)
            val params = mTargetView.layoutParams
            val wrapper = FrameLayout(mContext)
            wrapper.id = mTargetView.id
            parent.removeViewAt(index)
            wrapper.addView(
                mTargetView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            parent.addView(wrapper, index, params)
            return Pager(mContext, mTargetView, wrapper)
        }
    }
}
