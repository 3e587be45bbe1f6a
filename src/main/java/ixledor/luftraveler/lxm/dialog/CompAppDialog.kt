/*
 * Shows a horizontally centered dialog with four tappable texts, each forwarding to one method of
 * a caller-supplied IOnClickInterface. The pairing is Ok to onExitClick, tvCel to onComeClick,
 * user to onUserClick and yinsi to onYinSiClick. No handler dismisses the dialog, so closing it is
 * up to the listener, and with no listener set the taps do nothing.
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

import com.drarelix.commontres.view.dialog.BaseDialog

class CompAppDialog(mContext: Context) : BaseDialog(mContext) {
    /**
     * Null until setOnClickInterface is called; each handler reads it at tap time, so it can be
     * set or replaced after the dialog is shown.
     */
    private var mOnClickInterface: IOnClickInterface? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_come_app
    }

    override fun bindView() {

    }

    override fun bindListener() {
        // These views are looked up with the dialog's own findViewById, not through mRootView as
        // in the cache dialogs.
        findViewById<TextView>(R.id.Ok).setOnClickListener {
            if (mOnClickInterface != null) {
                mOnClickInterface?.onExitClick()
            }
        }
        findViewById<TextView>(R.id.tvCel).setOnClickListener {
            if (mOnClickInterface != null) {
                mOnClickInterface?.onComeClick()
            }
        }
        findViewById<TextView>(R.id.user).setOnClickListener {
            if (mOnClickInterface != null) {
                mOnClickInterface?.onUserClick()
            }
        }
        findViewById<TextView>(R.id.yinsi).setOnClickListener {
            if (mOnClickInterface != null) {
                mOnClickInterface?.onYinSiClick()
            }
        }
    }

    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun getBackDrawable(): Drawable {
        val mDrawable = GradientDrawable()
        mDrawable.setColor(Color.TRANSPARENT)//设置对话框背景透明
        return mDrawable
    }

    /**
     * There are no default bodies, so a listener has to implement all four methods even when some
     * need no action.
     */
    interface IOnClickInterface {
        fun onExitClick()
        fun onComeClick()
        fun onUserClick()
        fun onYinSiClick()
    }

    /**
     * Passing null turns off every callback.
     */
    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?) {
        this.mOnClickInterface = mOnClickInterface
    }

}
