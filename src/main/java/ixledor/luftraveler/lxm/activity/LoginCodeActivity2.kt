/*
 * Binds a phone number to the account using an SMS code, showing the number passed in the
 * launching intent. The countdown button requests a code, and the timer restarts only when the
 * server answers 200. Finishing input in the verification view sends the bind request at once, and
 * the bind button sends the same request again with the last completed code. On a 200 reply the
 * user info is saved, BindPhoneActivity opens and this screen closes.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.widget.TextView
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.CountdownButton
import me.leefeng.libverify.VerificationView

class LoginCodeActivity2: BaseActivity() {
    //获取验证码按钮
    lateinit var mCountButton: CountdownButton
    //验证码控件
    private lateinit var mVerificationView: VerificationView
    //验证码输入字符
    var mVerificationViewCode:String?=null
    //提示文本
    private lateinit var reCodePhone: TextView
    //用户手机号
    val mPhoneNum:String by lazy {
        // A missing or non-String "phone" extra gives an empty string, so mPhoneNum is never null.
        // Its `let` blocks below therefore always run, even with an empty number.
        intent?.extras?.get("phone") as? String
            ?:""
    }

    override fun layoutId(): Int =R.layout.actvity_login_code

    /**
     * initData later reads reCodePhone and mCountButton, so both must already be bound here.
     */
    override fun initView() {
        mCountButton=bindId(R.id.mCountButton)
        mVerificationView=bindId(R.id.verificationView)
        reCodePhone=findViewById(R.id.reciCode)
        mCountButton.setOnClickListener { _->
            UmClick.onEvent(this,4)
            //获取验证码
            mPhoneNum.let {
            // Both the success and error callbacks hide the loading view again.
            showLoading()
            NetManger.mService.getCode(it)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    AppShowToast(it.msg)
                    hideLoading()
                    // The server's msg is shown whatever the code is. The timer only starts again
                    // on 200, so a failed request leaves the button usable.
                    if (it.code==200){
                        mCountButton.start()
                    }
                },{
                    it.message?.let { msg -> AppShowToast(msg) }
                    hideLoading()
                })
        }
        }
        //验证码输入完成时触发
        mVerificationView.setFinish { code ->
            mVerificationViewCode=code
            mPhoneNum?.let { phone ->
                showLoading()
                // mVerificationViewCode was assigned from the callback just above, so this sends
                // the code the user just finished typing.
                NetManger.mService.byBindPhone(mVerificationViewCode!!,phone)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({
                        hideLoading()
                        // The user info is stored before navigating. finish() removes this screen
                        // so Back does not return to it.
                        if (it.code==200){
                            AppShowToast(getString(R.string.bind_ph_success))
                            AppHelper.setUserInfo(it)
                            startActivity(Intent(this,BindPhoneActivity::class.java))
                            finish()
                        }else{AppShowToast(it.msg)}

                    },{
                        it.message?.let { msg -> AppShowToast(msg) }
                        hideLoading()
                    })
            }
        }
        //绑定手机号
        val bindButton=bindId<TextView>(R.id.getCode)
        bindButton.text="绑定"
        bindButton.setOnClickListener {
            UmClick.onEvent(this,5)
            //获取输入的验证码
            if (!mVerificationViewCode.isNullOrEmpty()) {
                mPhoneNum?.let {
                    showLoading()
                    NetManger.mService.byBindPhone(mVerificationViewCode!!,it)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe({
                            hideLoading()
                            if (it.code==200){
                                AppShowToast(getString(R.string.bind_ph_success))
                                AppHelper.setUserInfo(it)
                                startActivity(Intent(this,BindPhoneActivity::class.java))
                                finish()
                            }else{AppShowToast(it.msg)}
                    },{
                        it.message?.let { msg -> AppShowToast(msg) }
                        hideLoading()
                 })
                }
            }
        }
    }

    override fun initData() {
        reCodePhone.text=mPhoneNum
        // Starts the countdown as soon as the screen opens, without any getCode request from this
        // class.
        mCountButton.start()
    }
}
