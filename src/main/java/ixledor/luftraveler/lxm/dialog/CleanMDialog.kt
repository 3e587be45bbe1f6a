/*
 * Shows a horizontally centered dialog that reports the total cache size from MyDataCleanManager
 * and clears all cache when the clean button is tapped; either button then closes it. It overrides
 * BaseDialog's hooks for layout, content, listeners, window attributes and background.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.MyDataCleanManager
import com.drarelix.commontres.view.dialog.BaseDialog

class CleanMDialog(mContext: Context) : BaseDialog(mContext) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_clean_m
    }

    override fun bindView() {
        val tvShowContent = mRootView.findViewById<TextView>(R.id.tvShowContent)
        // The size is read once when the view is bound, so the text is not refreshed while the
        // dialog stays open.
        val cacheSize = MyDataCleanManager.getTotalCacheSize(AppHelper.mContext)
        tvShowContent.text = "缓存共计:${cacheSize}是否清理?"
    }

    override fun bindListener() {
        mRootView.findViewById<TextView>(R.id.tvClean).setOnClickListener {
            // Clearing happens before dismiss; the other button only dismisses without touching
            // the cache.
            MyDataCleanManager.clearAllCache(AppHelper.mContext)
            dismiss()
        }
        mRootView.findViewById<TextView>(R.id.tvCleanNo).setOnClickListener {
            dismiss()
        }
    }

    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        // Keeps the base window attributes and only changes gravity to horizontal centering.
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun getBackDrawable(): Drawable {
        // A transparent window background means only the layout's own background is visible.
        val mDrawable = GradientDrawable()
        mDrawable.setColor(Color.TRANSPARENT)
        return mDrawable
    }
}
