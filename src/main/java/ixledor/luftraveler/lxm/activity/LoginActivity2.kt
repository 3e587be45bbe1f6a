/*
 * Phone-number login screen: it checks the entered number, asks the server to send a code, and on
 * a 200 reply passes the number as the "phone" extra to LoginCodeActivity2 and closes itself. The
 * area chooser opens as its own screen, and the chosen area comes back through the event bus into
 * onEventBus, which writes it into the area label. The click handlers and onEventBus use lateinit
 * views that are set in initView.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.view.PhoneEditText
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录页
 */
@BindEventBus
class LoginActivity2: BaseActivity() {

    private lateinit var mGetCodeTv: TextView
    private lateinit var mChooseArea: TextView
    lateinit var mPhoneText: PhoneEditText

    override fun layoutId(): Int { return R.layout.activity_login2 }

    override fun initData() {

    }

    override fun initView() {
        mGetCodeTv = bindId<TextView>(R.id.getCode)
        mChooseArea = bindId<TextView>(R.id.loginChooseArea)
        mPhoneText = bindId<PhoneEditText>(R.id.loginphoneNum)
        mGetCodeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null or empty number is stopped here with a prompt, so isRightNum only checks
                // input that has text.
                if (mPhoneText.phoneText.isNullOrEmpty()) {
                    AppShowToast("请输入您的手机号")
                    return
                }
                if (!mPhoneText.isRightNum()) {
                    AppShowToast("请输入正确的手机号码")
                    return
                }
                // Both consumers hide the loading view. A non-200 code only hides it, so the user
                // stays on this screen with no message.
                showLoading()
                NetManger.mService.getCode(mPhoneText.phoneText)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(Consumer<NormalModel> {
                        hideLoading()
                        if(it.code == 200){
                            var codeIntent = Intent()
                            codeIntent.putExtra("phone",mPhoneText.phoneText)
                            codeIntent.setClass(this@LoginActivity2, LoginCodeActivity2::class.java)
                            startActivity(codeIntent)
                            finish()
                        }
                    },  Consumer<Throwable>() {
                        it.message?.let { msg -> AppShowToast(msg) }
                        hideLoading()
                    })
            }

        })

        mChooseArea.setOnClickListener { v ->
            startActivity(Intent(this@LoginActivity2,
                ChooseAreaActivity::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        // Only CHOOSE_AREA events are handled. The payload must be a String, or the cast throws
        // ClassCastException.
        if (mSendBusManger.getType() == "CHOOSE_AREA") {
            mChooseArea.text = mSendBusManger.getT() as String
        }
    }
}
