/*
 * Centred dialog that shows a message supplied by the caller and offers two exits. Ok closes it
 * and posts a finish_ bus event. tvCel runs AppHelper.logout, closes the dialog and opens
 * LoginActivity. Callers set the text through setContent, which returns the dialog so calls can be
 * chained.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.LoginActivity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.view.dialog.BaseDialog

class LoginDialog(var mContext: Context): BaseDialog(mContext) {


    override fun bindView() {
        findViewById<TextView>(R.id.Ok).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        // Posted after dismiss with a null payload; what closes in response
                        // depends on whoever listens for finish_.
                        SendBus.sendBus("finish_", null)
                    }
                }
        )

        findViewById<TextView>(R.id.tvCel)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // AppHelper.logout runs before LoginActivity is started, so it has
                                // finished by the time the login screen is launched.
                                AppHelper.logout()
                                dismiss()
                                val intent = Intent()
                                intent.setClass(mContext, LoginActivity::class.java)
                                mContext.startActivity(intent)
                            }
                        }
                )


    }

    fun setContent(mShowString: String): LoginDialog {
        // Overwrites the text of the show view, so a second call replaces the earlier message.
        findViewById<TextView>(R.id.show).setText(mShowString)
        return this
    }

    override fun bindListener() {

    }

    /**
     * 设置属性
     */
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        // Gravity is applied after the base setup so it takes precedence over the value the base
        // chose.
        params.gravity = Gravity.CENTER_HORIZONTAL

    }

    /**
     * 重写背景
     */
    override fun getBackDrawable(): Drawable {
        var drawable = GradientDrawable()
        drawable.setColor(Color.TRANSPARENT)
        return drawable
    }

    override fun getLayoutId(): Int {
        return R.layout.login_dialog
    }
}
