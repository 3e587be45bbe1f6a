/*
 * Builds a loading dialog on BaseDialog by supplying its layout, a window that wraps its content
 * and is centred horizontally, and a transparent background; it has no views or listeners to bind.
 */
package com.drarelix.commontres.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.drarelix.commontres.R

/**
 * @Description: loading
 */
class LoadingDialog(mContext: Context) : BaseDialog(mContext) {
    override fun bindView() {}
    override fun bindListener() {}
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        // The base setup runs first, so the width, height and gravity set below replace whatever
        // it assigned.
        super.intiAttrs(params, window, isTransparent)
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_loaing
    }

    override fun getBackDrawable(): Drawable {
        val drawable = GradientDrawable()
        // The transparent fill means this drawable paints nothing itself.
        drawable.setColor(Color.TRANSPARENT)
        return drawable
    }
}
