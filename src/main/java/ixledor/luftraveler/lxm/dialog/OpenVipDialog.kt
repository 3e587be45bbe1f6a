/*
 * Centred prompt offering VIP membership. Ok posts a finish_ bus event and closes the dialog.
 * tvCel closes the dialog and opens VipActivity or LoginActivity, depending on AppHelper.isLogin.
 * The login check runs at click time, so a login state that changes while the dialog is open is
 * picked up.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.VipActivity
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

class OpenVipDialog(var mContext: Context): BaseDialog(mContext) {


    override fun bindView() {
        findViewById<TextView>(R.id.Ok).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // 关闭activity
                    SendBus.sendBus("finish_", null)
                    // Here the bus event goes out before dismiss, the reverse of the order in
                    // LoginDialog.
                    dismiss()
                }
            }
        )

        findViewById<TextView>(R.id.tvCel)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        val intent = Intent()
                        // Logged-in users go straight to VipActivity, and anyone else goes to
                        // LoginActivity; for example, a guest tapping tvCel lands on the login
                        // screen.
                        if (AppHelper.isLogin()){
                            intent.setClass(mContext, VipActivity::class.java)
                        }else{
                            intent.setClass(mContext, LoginActivity::class.java)
                        }
                        // One startActivity call serves both branches, since only the target class
                        // differs.
                        mContext.startActivity(intent)
                    }
                }
            )


    }

    override fun bindListener() {

    }

    /**
     * 设置属性
     */
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        // Applied after super.intiAttrs so the centred gravity overrides the base value.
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
        return R.layout.open_vip_dialog
    }
}
