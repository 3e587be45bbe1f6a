/*
 * Reuses the cache-cleaning layout as a contact dialog: the message becomes a greeting with a
 * phone number, and the confirm button is relabelled to copy that number. Tapping it puts the
 * number on the system clipboard, shows a toast through ToastUtils and closes the dialog; the
 * other button only closes it. Window gravity and background match the cache dialog.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.drarelix.commontres.view.dialog.BaseDialog

class CleanMDialog2(val mContext: Context) : BaseDialog(mContext) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_clean_m
    }

    override fun bindView() {
        val tvShowContent = mRootView.findViewById<TextView>(R.id.tvShowContent)
        // This number and the one copied in bindListener are separate literals, so changing one
        // means changing the other as well.
        tvShowContent.text = "您好!\n" +
                "如果您有什么问题,欢迎致电24小时客服热线。\n" +
                "12345678901"
    }

    override fun bindListener() {
        // The button keeps its clean-dialog id; apply replaces both its label and its click
        // handler.
        mRootView.findViewById<TextView>(R.id.tvClean).apply {
            text = "复制"
            setOnClickListener {
                val clipboard: ClipboardManager =
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument is only a label for the clip; the second is the text that
                // gets pasted.
                val clip = ClipData.newPlainText("Label", "12345678901")
                clipboard.setPrimaryClip(clip)
                ToastUtils.show("电话号码已复制,请拨打电话")
                dismiss()
            }
        }
        mRootView.findViewById<TextView>(R.id.tvCleanNo).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Same window setup as the cache dialog: base attributes plus horizontal centering, over a
     * transparent background.
     */
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun getBackDrawable(): Drawable {
        val mDrawable = GradientDrawable()
        mDrawable.setColor(Color.TRANSPARENT)
        return mDrawable
    }

}
