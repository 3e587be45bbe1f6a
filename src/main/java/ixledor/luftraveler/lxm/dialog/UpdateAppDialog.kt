/*
 * Offers an app update in a dialog built from dialog_update, placed centre-horizontally on a
 * transparent background. The owner supplies the update action through setOnClickInterface; tvGo
 * runs it and tvNo only closes the dialog.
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

class UpdateAppDialog(mContext: Context) : BaseDialog(mContext) {

    private var mContext: Context? = null
    private var mOnClickInterface: IOnClickInterface? = null

    init {
        this.mContext = mContext
    }


    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        params.gravity = Gravity.CENTER_HORIZONTAL//此处可以设置dialog显示的位置
    }

    /**
     * Returns a GradientDrawable with only a transparent fill, for BaseDialog to use as the
     * background drawable.
     */
    override fun getBackDrawable(): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.TRANSPARENT)
        return gradientDrawable
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }


    override fun bindView() {

    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tvGo).setOnClickListener {
            // Unlike TipsDialog, the callback runs before dismiss; if no callback is set, tapping
            // tvGo leaves the dialog open.
            if (mOnClickInterface != null) {
                mOnClickInterface?.onClick()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvNo).setOnClickListener {
            dismiss()
        }
    }

    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?) {
        this.mOnClickInterface = mOnClickInterface
    }


    /**
     * This single-method callback is invoked by tvGo; it is a separate type from
     * TipsDialog.IOnClickInterface, so implementations of one cannot be passed to the other.
     */
    interface IOnClickInterface {
        fun onClick()
    }
}
