/*
 * Asks for confirmation with caller-supplied text; on confirm it reports the stored index through
 * IOnClickInterface and then dismisses, while cancel only dismisses. Callers chain
 * setContent(text, index) to fill the message and record which item the answer concerns, then set
 * the listener.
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

class IsDelWenZhangDialog(mContext: Context) : BaseDialog(mContext) {
    private var mOnClickInterface: IOnClickInterface? = null
    /**
     * Defaults to 0, so confirming without a setContent call reports position 0.
     */
    private var mIndex: Int = 0//外界传进来位置
    override fun getLayoutId(): Int {
        return R.layout.dialog_is_del_wenzhang
    }

    override fun bindView() {

    }

    override fun bindListener() {
        // The callback runs before dismiss, so the listener receives the index while the dialog is
        // still showing, and the dialog closes even when no listener is set.
        findViewById<TextView>(R.id.Ok).setOnClickListener {
            if (mOnClickInterface != null) {
                mOnClickInterface?.onClick(mIndex)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvCel).setOnClickListener {
            dismiss()
        }
    }

    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun getBackDrawable(): Drawable {
        val mDrawable = GradientDrawable()
        mDrawable.setColor(Color.TRANSPARENT)
        return mDrawable

    }

    /**
     * Returns this for chaining; another call on the same dialog overwrites both the text and the
     * index, so one instance can be reused for different items.
     */
    fun setContent(mString: String, mIndex: Int): IsDelWenZhangDialog {
        this.mIndex = mIndex
        findViewById<TextView>(R.id.tvShowContent).text = mString
        return this
    }

    interface IOnClickInterface {
        fun onClick(position: Int)
    }

    /**
     * 点击事件
     */
    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?) {
        this.mOnClickInterface = mOnClickInterface
    }
}
