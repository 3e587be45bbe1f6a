/*
 * Centred prompt with a go and a no button, where the go action is handed to the caller through
 * IOnClickInterface. The caller registers a callback with setOnClickInterface. bindListener wires
 * tvGo to run that callback, record a UmClick event and close the dialog, and wires tvNo to just
 * close it.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.dialog.BaseDialog

class OpenNoticeDialog(private var mContext: Context): BaseDialog(mContext) {

    /**
     * Null until setOnClickInterface is called; while it is null, tvGo does nothing.
     */
    private var mOnClickInterface: IOnClickInterface? = null

    override fun bindListener() {
        findViewById<TextView>(R.id.tvGo).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Without a callback the click is ignored and the dialog stays open,
                        // because dismiss is also inside this check.
                        if (mOnClickInterface !=null){
                            mOnClickInterface!!.onClick()
                            // The event is logged only after the callback returns, so if onClick
                            // throws, neither the event nor dismiss runs.
                            UmClick.onEvent(mContext, 45)
                            dismiss()
                        }
                    }
                }
        )
        findViewById<TextView>(R.id.tvNo).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                    }
                }
        )
    }

    override fun bindView() {
    }

    /**
     * 设置属性
     */
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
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

    /**
     * Single hook for the tvGo action; the dialog closes itself after the hook returns.
     */
    interface IOnClickInterface{
        fun onClick()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_open_notice
    }

    /**
     * Passing null removes the callback and turns tvGo into a no-op.
     */
    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?){
        this.mOnClickInterface = mOnClickInterface
    }
}
