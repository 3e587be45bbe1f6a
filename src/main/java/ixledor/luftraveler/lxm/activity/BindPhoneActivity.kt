/*
 * Shows whether the user has a bound phone number and offers to bind or unbind it, reading every
 * flag from AppHelper. setView runs on each onResume, so returning from LoginActivity2 or
 * UnCodeActivity redraws the screen with the current state. initView must have assigned the views
 * before that first onResume. Unbinding shows TipsDialog, which leads on to UnCodeActivity, only
 * when AppHelper.getIsBindWx is true. Otherwise it shows Tips2Dialog.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.asDrawable
import com.drarelix.commontres.util.loadImage

import ixledor.luftraveler.lxm.dialog.Tips2Dialog
import ixledor.luftraveler.lxm.dialog.TipsDialog

class BindPhoneActivity : BaseActivity() {
    private  lateinit var mByPhone : TextView
    private  lateinit var mByIcon  : ImageView
    private  lateinit var mByuButton  : TextView
    private  lateinit var mByText  : TextView
    override fun onResume() {
        super.onResume()
        setView()
    }

    override fun layoutId()= R.layout.activity_bing_phone

    override fun initView() {
        setBar(findViewById(R.id.title),"手机号变更",findViewById(R.id.back),true)
        mByPhone = bindId(R.id.byPhone)
        mByIcon = bindId(R.id.iv_logo)
        mByuButton = bindId(R.id.getCode)
        mByText = bindId(R.id.byPhoneText)

    }
    /**
     * Each branch sets the text, icon, colours and click listener together, so switching state
     * never leaves the button with the other state's label or action.
     */
    private fun setView(){

        if (AppHelper.getIsBindPhone){
            // The stored number is passed through Utils.setMobile before display.
            mByPhone.text ="您的手机号:${Utils.setMobile(AppHelper.getUserPhone)}"
            mByText.text ="手机号绑定暂时仅支持中国大陆手机号"
            mByIcon.loadImage(this,R.mipmap.ic_bind_phone)
            mByuButton.text ="解除绑定"
            mByuButton.setTextColor(R.color.color_FFF44355.asColor())
            mByuButton.background =R.drawable.tuoyuan_qianhui.asDrawable()
            mByuButton.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Which dialog appears on unbind depends on AppHelper.getIsBindWx.
                    if(AppHelper.getIsBindWx) {

                        val dialog = TipsDialog(this@BindPhoneActivity)
                        dialog.setContext(2)
                        dialog.setOnClickInterface(object : TipsDialog.IOnClickInterface{
                            override fun onClick() {
                                startActivity(Intent(this@BindPhoneActivity, UnCodeActivity::class.java))
                            }

                        })
                        dialog.show()
                    }else{
                        // No click handler is set on this dialog, so it only informs the user.
                        val dialog = Tips2Dialog(this@BindPhoneActivity)
                        dialog.setContext(2)
                        dialog.show()
                    }
                }

            })
        }else{
            mByPhone.text ="您暂未绑定手机号"
            mByText.text ="绑定手机号后可使用手机号快速登录"
            mByIcon.loadImage(this,R.mipmap.ic_no_bind_phone)
            mByuButton.text ="立即绑定"
            mByuButton.setTextColor(R.color.color_ffffff.asColor())
            mByuButton.background =R.drawable.tuoyuan_hongse.asDrawable()
            mByuButton.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // No result is awaited here; onResume redraws the screen when the user comes
                    // back.
                    startActivity(Intent(this@BindPhoneActivity,LoginActivity2::class.java))

                }

            })
        }
    }

    /**
     * Nothing is loaded here; all state is read from AppHelper in setView.
     */
    override fun initData() {

    }

}
