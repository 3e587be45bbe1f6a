/*
 * Shows a centred logout confirmation over a transparent background, with both buttons wired in
 * bindView. The view with id Ok only closes the dialog. tvCel sends the getUserOut request through
 * NetManger, with RxSchedulers.ioToMain applied. On code 200 it opens LoginActivity, finishes the
 * hosting activity and posts a USER_RE_LOGIN bus event. Any other code only shows the server's
 * message.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.StringActivity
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
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.view.dialog.BaseDialog
import io.reactivex.functions.Consumer

class LogOutDialog(private var mContext: Context): BaseDialog(mContext) {

    // 绑定视图属性
    override fun bindView() {

        findViewById<TextView>(R.id.Ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        findViewById<TextView>(R.id.tvCel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The request is only subscribed here, so accept runs later, after the dismiss
                    // call below has already closed the dialog.
                    NetManger.mService.getUserOut()
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(object : Consumer<NormalModel> {
                            override fun accept(model: NormalModel) {
                                // Only code 200 counts as success; any other code, such as 500,
                                // goes to the else branch and only shows model.msg.
                                if (model.code == 200) {
                                    AppShowToast(context.getString(R.string.login_out))
                                    val intent = Intent()
                                    intent.setClass(
                                        mContext,
                                        LoginActivity::class.java
                                    )
                                    mContext.startActivity(intent)
                                    (mContext as StringActivity).finish()
                                    SendBus.sendBus("USER_RE_LOGIN", null)

                                } else {
                                    AppShowToast(model.msg)
                                }
                            }
                        }, Consumer {
                            // A failed request shows its error, and the user stays signed in.
                            it.message?.let { message -> AppShowToast(message) }
                        })
                    // Runs right after subscribing, without waiting for the response, so the
                    // dialog closes whether the logout succeeds or fails.
                    dismiss()
                }
            })
    }

    // 绑定事件
    override fun bindListener() {

    }
    /**
     * 设置属性
     */
    override fun intiAttrs(
        params: WindowManager.LayoutParams,
        window: Window,
        isTransparent: Boolean
    ) {
        super.intiAttrs(params, window, isTransparent)
        // Set after super.intiAttrs, so this gravity replaces whatever the base class chose while
        // its other settings stay.
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * 重写背景
     */
    override fun getBackDrawable(): Drawable {
        // A transparent fill leaves only the layout's own drawing visible behind the dialog
        // content.
        val drawable = GradientDrawable()
        drawable.setColor(Color.TRANSPARENT)
        return drawable
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_log_out
    }
}
