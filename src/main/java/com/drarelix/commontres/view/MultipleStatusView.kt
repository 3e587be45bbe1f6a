package com.drarelix.commontres.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * 多状态布局：加载中、空数据、错误、内容。
 *
 * The children declared in XML are the content. The loading, empty and error views are built in
 * code on first use and added on top; switching to one of them hides the content children, and
 * showContent brings each content child back to the visibility it had before.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var mLoadingView: View? = null
    private var mEmptyView: View? = null
    private var mErrorView: View? = null

    /**
     * Visibility of each content child at the moment it was hidden; empty while content shows.
     */
    private val mContentVisibility = HashMap<View, Int>()

    /**
     * 当前状态
     */
    private var viewStatus = STATUS_CONTENT

    /**
     * 加载中
     */
    fun showLoading() {
        val view = mLoadingView ?: StatusViews.loading(context).also {
            mLoadingView = it
            addStatusView(it)
        }
        showStatus(STATUS_LOADING, view)
    }

    /**
     * 空数据
     */
    fun showEmpty() {
        val view = mEmptyView ?: StatusViews.message(context, "暂无数据").also {
            mEmptyView = it
            addStatusView(it)
        }
        showStatus(STATUS_EMPTY, view)
    }

    /**
     * 加载失败
     */
    fun showError() {
        val view = mErrorView ?: StatusViews.message(context, "加载失败，请稍后重试").also {
            mErrorView = it
            addStatusView(it)
        }
        showStatus(STATUS_ERROR, view)
    }

    /**
     * 内容
     */
    fun showContent() {
        viewStatus = STATUS_CONTENT
        hideStatusViews(null)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (isStatusView(child)) continue
            // Children added while a status showed have no record and keep their own visibility.
            mContentVisibility[child]?.let { child.visibility = it }
        }
        mContentVisibility.clear()
    }

    private fun showStatus(status: Int, statusView: View) {
        if (viewStatus == STATUS_CONTENT) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (isStatusView(child)) continue
                mContentVisibility[child] = child.visibility
                child.visibility = View.GONE
            }
        }
        viewStatus = status
        hideStatusViews(statusView)
        statusView.visibility = View.VISIBLE
        statusView.bringToFront()
    }

    private fun hideStatusViews(except: View?) {
        listOf(mLoadingView, mEmptyView, mErrorView).forEach {
            if (it != null && it !== except) it.visibility = View.GONE
        }
    }

    private fun isStatusView(view: View): Boolean =
        view === mLoadingView || view === mEmptyView || view === mErrorView

    private fun addStatusView(view: View) {
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(view, params)
    }

    private companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
    }
}

/**
 * Status views shared by MultipleStatusView and Pager, built in code so no layout resource is
 * needed: a centred column with an optional spinner and a grey message.
 */
internal object StatusViews {

    fun loading(context: Context): View =
        column(context).apply {
            addView(ProgressBar(context))
            addView(label(context, "加载中..."))
        }

    fun message(context: Context, text: String): View =
        column(context).apply {
            addView(label(context, text))
        }

    private fun column(context: Context): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // A status view covers the content area, so taps on it must not reach views below.
            isClickable = true
        }

    private fun label(context: Context, text: String): TextView =
        TextView(context).apply {
            this.text = text
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics
            ).toInt()
            setPadding(padding, padding, padding, padding)
        }
}
