/*
 * Asks the user to confirm unbinding a login method, using dialog_trips placed centre-horizontally
 * on a transparent background. setContext picks the warning text, and setOnClickInterface stores
 * what confirming should do. bindListener wires the confirm button (que) to that callback and the
 * cancel button (no) to dismiss.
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

class TipsDialog(mContext: Context) : BaseDialog(mContext) {

    private var mOnClickInterface: IOnClickInterface? = null


    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        params.gravity = Gravity.CENTER_HORIZONTAL//此处可以设置dialog显示的位置
    }

    override fun getBackDrawable(): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.TRANSPARENT)
        return gradientDrawable
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_trips
    }


    override fun bindView() {
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.que).setOnClickListener {
            // With no callback registered, the confirm button does nothing, not even closing the
            // dialog; otherwise the dialog is dismissed first and the callback runs afterwards.
            if (mOnClickInterface != null) {
                dismiss()
                mOnClickInterface?.onClick()
            }
        }
        findViewById<TextView>(R.id.no).setOnClickListener {
            dismiss()
        }
    }

    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?) {
        this.mOnClickInterface = mOnClickInterface
    }

    /**
     * Type 1 warns that only the phone number will remain for login, and type 2 that only other
     * social accounts will; other values leave the layout's text unchanged.
     */
    fun setContext(type: Int) {
        when (type) {
            1 -> {
                mRootView.findViewById<TextView>(R.id.tvShowContent).text =
                    "如果您解除社交账号绑定,将只能使用手机号登录"
            }
            2 -> {
                mRootView.findViewById<TextView>(R.id.tvShowContent).text =
                    "如果您解除手机号绑定,将只能使用其他社交账号登录"
            }
        }

    }

    interface IOnClickInterface {
        fun onClick()
    }
}
