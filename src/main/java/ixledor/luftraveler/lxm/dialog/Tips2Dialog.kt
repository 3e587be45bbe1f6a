/*
 * Shows a dialog built from dialog_trips2, placed centre-horizontally on a transparent background,
 * whose one button closes it. Callers choose the message with setContext: type 1 says a social
 * account is the only way to log in, and type 2 says the phone number is, each noting that another
 * method must be bound before unbinding.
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

class Tips2Dialog(mContext: Context) : BaseDialog(mContext) {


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
        return R.layout.dialog_trips2
    }


    override fun bindView() {

    }

    override fun bindListener() {
        findViewById<TextView>(R.id.di).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Writes the message into tvShowContent through mRootView; any type other than 1 or 2 leaves
     * whatever text the layout already has.
     */
    fun setContext(type: Int) {
        when (type) {
            1 -> {
                mRootView.findViewById<TextView>(R.id.tvShowContent).text =
                    "社交账号是您目前登录的唯一方式,绑定手机号后可以进行解除绑定"
            }
            2 -> {
                mRootView.findViewById<TextView>(R.id.tvShowContent).text =
                    "手机号是您目前登录的唯一方式,绑定其他社交账号后可以进行解除绑定"
            }
        }

    }
}
