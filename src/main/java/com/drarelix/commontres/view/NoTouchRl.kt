/*
 * One override turns this RelativeLayout into a single touch target.
 */
package com.drarelix.commontres.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * 拦截全部触摸事件的 RelativeLayout：子 View（如行内的 CheckBox）收不到点击，
 * 整行的点击由本布局自己的点击监听处理。
 */
class NoTouchRl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Returning true from the first down event sends the whole gesture to this layout's
     * onTouchEvent, so children receive none of it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true
}
