package com.drarelix.commontres.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * 对话框基类：子类给出布局、背景，并在 bindView / bindListener 里绑定视图与事件。
 *
 * The layout is inflated and set as the content view when the dialog is constructed, so
 * mRootView and findViewById already work before the first show() (LoginDialog.setContent and
 * TipsDialog.setContext are called that way). Window attributes, bindView and bindListener run
 * once, in onCreate, on the first show().
 *
 * @param isTransparent true leaves the screen behind undimmed
 */
abstract class BaseDialog(
    mContext: Context,
    private val isTransparent: Boolean = false
) : Dialog(mContext) {

    /**
     * 根布局。Inflated against a throwaway FrameLayout so the root keeps its XML layout_width,
     * layout_height, layout_gravity and margins.
     */
    protected val mRootView: View =
        LayoutInflater.from(context).inflate(getLayoutId(), FrameLayout(context), false)

    init {
        // The layout draws its own title, if any.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(mRootView, mRootView.layoutParams)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let { mWindow ->
            mWindow.setBackgroundDrawable(getBackDrawable())
            val params = mWindow.attributes
            intiAttrs(params, mWindow, isTransparent)
            mWindow.attributes = params
        }
        bindView()
        bindListener()
    }

    /**
     * 布局 id
     */
    abstract fun getLayoutId(): Int

    /**
     * 绑定视图属性
     */
    abstract fun bindView()

    /**
     * 绑定事件
     */
    abstract fun bindListener()

    /**
     * 窗口背景
     */
    abstract fun getBackDrawable(): Drawable

    /**
     * 设置窗口属性。The base makes the window as wide as the screen and as tall as its content;
     * subclasses call super first and then set gravity or size. With isTransparent the dim behind
     * the dialog is switched off.
     */
    open fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (isTransparent) {
            params.dimAmount = 0f
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
