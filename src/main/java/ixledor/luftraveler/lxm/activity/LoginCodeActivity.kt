/*
 * Verification-code screen: it reads the phone number from the "phone" extra, shows it, and starts
 * the resend countdown when the screen opens. When input in the VerificationView is finished, the
 * code is stored and byPhone logs in at once; the getCode label runs that same login again with
 * the stored code. On a 200 reply the user is saved through AppHelper.setUserInfo, MainActivity
 * opens, this screen finishes, and a FINISH_LOGIN bus event is posted with no payload. The
 * countdown button asks for a new code and restarts the countdown only on a 200 reply. Other
 * replies show the server's msg, and errors show the exception message.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.CountdownButton
import io.reactivex.functions.Consumer
import me.leefeng.libverify.VerificationView

/**
 *  输入验证码页面
 */
class LoginCodeActivity : BaseActivity() {
    lateinit var mCountButton: CountdownButton
    private lateinit var mVerificationView: VerificationView
    //登录验证码
    var mVerificationViewCode: String? = null

    private lateinit var reCodePhone: TextView

    //电话号码
    private val mPhoneNum: String by lazy {
        // This is worked out once, on first use. A missing or non-String extra gives an empty
        // string, and that string still goes to getCode and byPhone, because mPhoneNum is never
        // null and so the ?.run blocks always run.
        intent?.extras?.get("phone") as? String ?: ""
    }


    override fun layoutId(): Int {
        return R.layout.actvity_login_code
    }


    override fun initData() {
        // reCodePhone and mCountButton are lateinit fields set in initView, so this must run after
        // initView, or the access throws.
        reCodePhone.text = mPhoneNum
        mCountButton.start()
    }

    override fun initView() {
        mCountButton = bindId<CountdownButton>(R.id.mCountButton)
        mVerificationView = bindId<VerificationView>(R.id.verificationView)
        reCodePhone = findViewById(R.id.reciCode)
        mCountButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UmClick.onEvent(this@LoginCodeActivity, 4)
                mPhoneNum?.run {
                    showLoading()
                    NetManger.mService.getCode(this)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer<NormalModel> {
                            hideLoading()
                            if (it.code == 200) {
                                AppShowToast(getString(R.string.send_sms_code))
                                mCountButton.start()
                            } else {
                                AppShowToast(it.msg)
                            }
                        },  Consumer<Throwable>() {
                            it.message?.let { msg -> AppShowToast(msg) }
                            hideLoading()
                        })
                }

            }
        })

        mVerificationView.setFinish { code: String ->
            mVerificationViewCode = code
            mPhoneNum?.run {
                showLoading()
                // The code was stored just above, so the !! cannot fail here. Login starts as soon
                // as input is finished, without a press on the getCode label.
                NetManger.mService.byPhone(mVerificationViewCode!!, this)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(Consumer<UserModel> {
                        hideLoading()
                        if (it.code == 200) {
                            AppShowToast(getString(R.string.login_success))
                            // The user info is stored before MainActivity is launched and before
                            // this screen finishes.
                            AppHelper.setUserInfo(it)
                            startActivity(Intent(this@LoginCodeActivity,
                                MainActivity::class.java))
                            finish()
                            SendBus.sendBus("FINISH_LOGIN", null)
                        } else {
                            AppShowToast(it.msg)
                        }
                    },  Consumer<Throwable>() {
                        // The loading view is hidden after the toast. An error with no message
                        // shows nothing.
                        it.message?.let { msg -> AppShowToast(msg) }
                        hideLoading()
                    })
            }
        }
        bindId<TextView>(R.id.getCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UmClick.onEvent(this@LoginCodeActivity, 5)
                // This returns silently until the VerificationView has reported a code, so the !!
                // below only runs on a non-empty value.
                if (mVerificationViewCode.isNullOrEmpty()) {
                    return
                }
                mPhoneNum?.run {
                    showLoading()
                    // The request and the reply handling are the same as in the setFinish
                    // callback, so a change to one should be made in the other as well.
                    NetManger.mService.byPhone(mVerificationViewCode!!, this)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer<UserModel> {
                            hideLoading()
                            if (it.code == 200) {
                                AppShowToast(getString(R.string.login_success))
                                AppHelper.setUserInfo(it)
                                startActivity(Intent(this@LoginCodeActivity,
                                    MainActivity::class.java))
                                finish()
                                SendBus.sendBus("FINISH_LOGIN", null)
                            } else {
                                AppShowToast(it.msg)
                            }
                        },  Consumer<Throwable>() {
                            it.message?.let { msg -> AppShowToast(msg) }
                            hideLoading()
                        })
                }

            }
        })
    }



}
