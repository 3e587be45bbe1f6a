/*
 * Bottom-anchored payment picker with three method rows and a pay button. Rows one, two and three
 * each check their own AppCompatCheckBox and uncheck the other two. The zhifu button reads the
 * boxes in the order Dh, Al, Wx and calls the registered IOnClickInterface: djPay for Dh, Pay(0)
 * for Al and Pay(1) for Wx. The caller sets that interface with setOnClickInterface before the
 * user taps pay.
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
import androidx.appcompat.widget.AppCompatCheckBox
import com.drarelix.commontres.view.NoTouchRl
import com.drarelix.commontres.view.dialog.BaseDialog

class PayDialog(var mContext: Context): BaseDialog(mContext) {

    /**
     * Null until setOnClickInterface is called; while it is null, zhifu still closes the dialog
     * but reports nothing.
     */
    private var mOnClickInterface: IOnClickInterface? = null

    override fun bindListener() {

    }


    override fun bindView() {
        var mCheckBoxAl = findViewById<AppCompatCheckBox>(R.id.checkAi)
        val mCheckBoxWx = findViewById<AppCompatCheckBox>(R.id.checkW)
        val mCheckBoxDh = findViewById<AppCompatCheckBox>(R.id.checkD)
        // Each row handler checks its own box and clears the other two, so after any row tap
        // exactly one box is checked.
        findViewById<NoTouchRl>(R.id.one)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mCheckBoxAl.setChecked(true)
                    mCheckBoxWx.setChecked(false)
                    mCheckBoxDh.setChecked(false)
                }
            })
        findViewById<NoTouchRl>(R.id.two)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mCheckBoxWx.setChecked(true)
                    mCheckBoxAl.setChecked(false)
                    mCheckBoxDh.setChecked(false)
                }
            })
        findViewById<NoTouchRl>(R.id.three)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mCheckBoxDh.setChecked(true)
                    mCheckBoxAl.setChecked(false)
                    mCheckBoxWx.setChecked(false)
                }
            })

                    findViewById<TextView>(R.id.zhifu).setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    // Dh is tested first, so it wins if more than one box is
                                    // checked; for example, tapping row two and then zhifu leaves
                                    // only Wx checked and ends in Pay(1).
                                    if (mCheckBoxDh.isChecked) {
                                        if (mOnClickInterface != null) {
                                            mOnClickInterface?.djPay()
                                        }
                                    } else if (mCheckBoxAl.isChecked) {
                                        if (mOnClickInterface != null) {
                                            // Type 0 goes with the Al box and type 1 with Wx; Dh
                                            // has its own method, djPay, which takes no argument.
                                            mOnClickInterface?.Pay(0)
                                        }
                                    } else if (mCheckBoxWx.isChecked) {
                                        if (mOnClickInterface != null) {
                                            mOnClickInterface?.Pay(1)
                                        }
                                    }

                                    // Runs whatever was chosen, so tapping zhifu with no box
                                    // checked closes the dialog without calling the interface.
                                    dismiss()
                                }
                            }
                    )


    }



    /**
     * 设置属性
     */
    override fun intiAttrs(params: WindowManager.LayoutParams, window: Window, isTransparent: Boolean) {
        super.intiAttrs(params, window, isTransparent)
        // BOTTOM, set after the base setup, pins this dialog to the lower edge instead of the
        // centre used by the other dialogs here.
        params.gravity = Gravity.BOTTOM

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
     * Pay receives the method type, 0 or 1 as chosen in zhifu; djPay is the separate path for the
     * Dh box.
     */
    interface IOnClickInterface{
        fun Pay(type: Int)
        fun djPay()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pay
    }

    /**
     * Replaces any earlier callback; passing null turns zhifu into a close-only button.
     */
    fun setOnClickInterface(mOnClickInterface: IOnClickInterface?){
        this.mOnClickInterface = mOnClickInterface
    }



}
