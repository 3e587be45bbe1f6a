/*
 * Handles phone-number and WeChat sign-in for a login screen. initView wires the views. The code
 * button checks the agreement box and the number, requests an SMS code and opens the code-entry
 * activity with the phone. The WeChat button sends an authorization request through the SDK
 * object. The picked area and the authorization code come back as SendBusManger events to
 * onEventBus, which trades the code for an openid, logs in with it, stores the user and moves to
 * the main screen. The SDK object is created in initView and detached in onDestroy, so initView
 * must run first.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.ChooseAreaActivity
import ixledor.luftraveler.lxm.activity.LoginCodeActivity
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.activity.WebActivity
import ixledor.luftraveler.lxm.base.BaseFragment
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.MkvHelper
import com.drarelix.commontres.util.OkUtil
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.PhoneEditText
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@BindEventBus
class LoginFragment : BaseFragment() {
    /**
     * Created and registered in initView, used by the WeChat button, and detached in onDestroy.
     */
    private lateinit var mIwxApi: IWXAPI
    private lateinit var mGetCodeTv: TextView
    private lateinit var mChooseArea: TextView
    private lateinit var mPhoneText: PhoneEditText
    private lateinit var mAppCompatCheckBox: AppCompatCheckBox
    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun initView() {
        mIwxApi = WXAPIFactory.createWXAPI(context, null)
        mIwxApi.registerApp("YOUR_WECHAT_APP_ID")
        // These lookups read the inflated layout, so they need the view to exist when initView
        // runs; a missing id makes the cast throw.
        mGetCodeTv = view?.findViewById<View>(R.id.getCode) as TextView
        mChooseArea = view?.findViewById<View>(R.id.loginChooseArea) as TextView
        mPhoneText = view?.findViewById<View>(R.id.loginphoneNum) as PhoneEditText
        mAppCompatCheckBox = view?.findViewById<View>(R.id.checkAi) as AppCompatCheckBox
        mGetCodeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mAppCompatCheckBox.isChecked) {
                    AppShowToast("请勾选协议")
                    return
                }
                if (mPhoneText.phoneText.isNullOrEmpty()) {
                    AppShowToast("请输入您的手机号")
                    return
                }
                // The checks run in order: agreement, empty number, then format. Each failure
                // shows a toast and sends no request.
                if (!mPhoneText.isRightNum) {
                    AppShowToast("请输入正确的手机号码")
                } else {
                    activity?.let {
                        UmClick.onEvent(it, 1)
                    }
                    // The loading shown here is hidden first in both the success and the error
                    // callback.
                    showLoading()
                    NetManger.mService
                        .getCode(mPhoneText.phoneText)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer {
                            hideLoading()
                            // Only code 200 moves on; any other code just hides the loading
                            // without a message.
                            if (it.code == 200) {
                                AppShowToast(getString(R.string.send_sms_code))
                                val intent = Intent()
                                intent.putExtra("phone", mPhoneText.phoneText)
                                activity?.let { activity ->
                                    intent.setClass(activity, LoginCodeActivity::class.java)
                                }
                                startActivity(intent)
                            }
                        }, {
                            it.message?.let { message -> AppShowToast(message) }
                            hideLoading()

                        })
                }

            }
        })
        // The chosen area comes back later as a CHOOSE_AREA event, which onEventBus writes into
        // this text view.
        mChooseArea.setOnClickListener {
            activity?.let {
                UmClick.onEvent(it, 2)
            }
            startActivity(Intent(activity, ChooseAreaActivity::class.java))
        }
        (view?.findViewById<View>(R.id.user) as TextView).setOnClickListener {
            // Both links open WebActivity and differ only in this value: 2 for the user view and 1
            // for the other link.
            startActivity(Intent().apply {
                putExtra("WEB_JUMP_TYPE", 2)
                setClass(requireContext(), WebActivity::class.java)
            })
        }
        (view?.findViewById<View>(R.id.yinsi) as TextView).setOnClickListener {
            startActivity(Intent().apply {
                putExtra("WEB_JUMP_TYPE", 1)
                setClass(requireContext(), WebActivity::class.java)
            })
        }
        (view?.findViewById<View>(R.id.weChat) as ImageView).setOnClickListener {
            activity?.let {
                UmClick.onEvent(it, 3)
            }
            // Unlike the code button, the click event is passed before the agreement check, so it
            // is recorded even when the click is rejected.
            if (!mAppCompatCheckBox.isChecked) {
                AppShowToast("请勾选协议")
                return@setOnClickListener
            }
            MkvHelper.encode("is_bind_wx", "NoBingWx")
            // The SDK returns the authorization result outside this fragment; onEventBus gets its
            // code as a wx_code_login event.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            mIwxApi.sendReq(req)

        }
    }

    /**
     * Nothing is loaded lazily; all setup happens in initView.
     */
    override fun lazyLoad() {

    }

    /**
     * Detaching runs before super.onDestroy; it throws if initView never ran, because the field is
     * lateinit.
     */
    override fun onDestroy() {
        mIwxApi.detach()
        super.onDestroy()
    }

    /**
     * Runs on the main thread, so it can change views directly. The two event types are checked
     * independently of each other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        if (mSendBusManger.type == "CHOOSE_AREA") {
            // The payload for this type must be a String, or the cast throws.
            mChooseArea.text = mSendBusManger.t as String
        }
        if (mSendBusManger.type == "wx_code_login") {
            showLoading()
            // The base address comes from the lxm.wx.url system property and falls back to the
            // public API host. The event payload is appended as the code query parameter.
            val url =
                System.getProperty("lxm.wx.url", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=${mSendBusManger.t}&grant_type=authorization_code"
            OkUtil.getInstance().getOk(url, object : OkUtil.OnNetListener {
                override fun onSuccess(result: String?) {
                    // Only a response whose openid is present and non-empty goes on to the server
                    // login.
                    if (!JSONObject(result).isNull("openid")) {
                        val openid = JSONObject(result).getString("openid")
                        if (openid.isNotEmpty()) {
                            NetManger.mService
                                .loginWx(openid)
                                .compose(RxSchedulers.ioToMain())
                                .subscribe(Consumer {
                                    hideLoading()
                                    // On 200 the returned user is stored before MainActivity
                                    // starts, and the host activity is finished so back does not
                                    // return to the login screen.
                                    if (it.code == 200) {
                                        AppShowToast(getString(R.string.login_success))
                                        AppHelper.setUserInfo(it)
                                        startActivity(Intent(activity, MainActivity::class.java))
                                        activity?.finish()
                                    } else {
                                        AppShowToast(it.msg)
                                    }
                                }, {
                                    hideLoading()
                                    it.message?.let { message -> AppShowToast(message) }
                                })
                        }
                    }
                }

                // A failed request only hides the loading; no message is shown.
                override fun onError() {
                    hideLoading()
                }
            })
        }
    }


}
