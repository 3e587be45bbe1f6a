/*
 * Runs the screen for unbinding the user's phone. On opening, it requests a verification code for
 * the stored user phone, and the countdown button requests another. When the verification view
 * reports a finished code, the code is kept in mVerificationViewCode and sent to byUnBindThird
 * with type 1; the "解绑" button resends that kept code. A 200 reply stores the returned user info
 * and closes the activity, while other replies and errors only show toasts.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.widget.TextView
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.CountdownButton
import me.leefeng.libverify.VerificationView

/**
 * 解绑手机验证
 */

class UnCodeActivity : BaseActivity() {
    /**
     * These lateinit views are assigned in initView, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCountButton : CountdownButton
    private lateinit var mVerificationView : VerificationView
    private lateinit var reCodePhone : TextView //接受验证码的手机号
    /**
     * Holds the last code the verification view finished with; it stays null until then, which the
     * unbind button checks.
     */
    var mVerificationViewCode:String?=null

    /**
     * Writes to reCodePhone, so it has to run after initView has bound that view.
     */
    override fun initData() {
        reCodePhone.text = AppHelper.getUserPhone
    }
    override fun layoutId(): Int {
        return R.layout.actvity_login_code
    }
    override fun initView() {
        // No request is made when the stored phone is null.
        AppHelper.getUserPhone?.let {
            NetManger.mService.getCode(it)
                .compose(RxSchedulers.ioToMain())
                .subscribe(
                    {
                        AppShowToast(it.msg)
                        hideLoading()
                        // Only code 200 starts the countdown; any other code just leaves the toast
                        // with the server message.
                        when(it.code){
                            200-> mCountButton.start()
                            else->{
                            }
                        }

                    },{
                        // A failure with a null message shows no toast but still hides the loading
                        // indicator.
                        it.message?.let { msg ->
                            AppShowToast(msg)
                        }
                        hideLoading()
                    }
                )
        }
        mCountButton = bindId(R.id.mCountButton)
        mVerificationView = bindId(R.id.verificationView)
        reCodePhone = findViewById(R.id.reciCode)
        findViewById<TextView>(R.id.name).text = "解绑手机号"
        mCountButton.setOnClickListener {
            // Event ids passed to UmClick are 4 for requesting a code here and 5 for the unbind
            // button below.
            UmClick.onEvent(this@UnCodeActivity,4)
            showLoading()
            AppHelper.getUserPhone?.let {
                NetManger.mService.getCode(it)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(
                        {
                            AppShowToast(it.msg)
                            hideLoading()
                            when(it.code){
                                200-> mCountButton.start()
                                else->{
                                }
                            }

                        },{
                            it.message?.let { msg ->
                                AppShowToast(msg)
                            }
                            hideLoading()
                        }
                    )
            }
        }
        //验证码获取之后 回调
        mVerificationView.setFinish {
            // Keeping the code lets the unbind button resend it without the user typing it again.
            mVerificationViewCode = it
            showLoading()
            // mVerificationViewCode was assigned just above, so the `!!` reads the code just
            // received.
            NetManger.mService.byUnBindThird(
                type =  1,
                code =  mVerificationViewCode!!
            )
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    hideLoading()
                    // On 200 the whole response goes to AppHelper.setUserInfo before finish(); any
                    // other code keeps the screen open.
                    if (it.code == 200){
                        AppShowToast(getString(R.string.bind_ph_un_success))
                        AppHelper.setUserInfo(it)
                        finish()
                    }else
                        AppShowToast(it.msg)
                },{
                    it.message?.let { msg ->
                        AppShowToast(msg)
                    }
                    hideLoading()
                })
        }
        // The layout's getCode view is relabeled and reused as the unbind trigger.
        bindId<TextView>(R.id.getCode).apply {
            text = "解绑"
            setOnClickListener {
                UmClick.onEvent(this@UnCodeActivity,5)
                // With no entered code the click does nothing, which also keeps the `!!` below
                // from seeing null.
                if (mVerificationViewCode.isNullOrEmpty()){
                    return@setOnClickListener
                }
                showLoading()
                NetManger.mService.byUnBindThird(
                    type =  1,
                    code =  mVerificationViewCode!!
                )
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({
                        hideLoading()
                        if (it.code == 200){
                            AppShowToast(getString(R.string.bind_ph_un_success))
                            AppHelper.setUserInfo(it)
                            finish()
                        }else
                            AppShowToast(it.msg)
                    },{
                        it.message?.let { msg ->
                            AppShowToast(msg)
                        }
                        hideLoading()
                    })
            }
        }
    }
}
