/*
 * Shows the signed-in user's membership screen and lets them buy, renew or redeem membership.
 * initView fills in the name, icon and expiry text from AppHelper and wires the buttons. The pay
 * button opens PayDialog, whose choice goes to pay: pay first requests an order number, then
 * either hands an Alipay order string to PayTask on a worker thread or sends a WeChat PayReq
 * through mWxApi. Alipay results come back through mHandler on the main thread. WeChat outcomes
 * and redemption changes arrive as SendBusManger events in onEventBus. Outcomes are shown by
 * opening VipPayActivity through the private startActivity(String).
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.PayDialog
import ixledor.luftraveler.lxm.util.Config
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.model.OrderModel
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.model.WxModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.PayResult
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.loadUserIcon
import io.reactivex.functions.Consumer
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class VipActivity : BaseActivity() {

    /**
     * Created and registered in initView and detached in onDestroy; as a lateinit, any use before
     * initView runs throws.
     */
    private lateinit var mWxApi: IWXAPI
    /**
     * These views are bound once in initView and rewritten by onEventBus after a CHANGE_VIP
     * refresh.
     */
    private lateinit var mUserIcon: ImageView
    private lateinit var mUserName: TextView
    private lateinit var mTime: TextView

    private lateinit var mGoIsVip: TextView
    override fun initView() {
        // WeChat payment requests from pay go out through this instance, so it is registered under
        // the same app id before any button can be used.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        mWxApi.registerApp(WX_APP_ID)

        bindId<ImageView>(R.id.back).setOnClickListener(View.OnClickListener { finish() })
        mUserIcon = bindId<ImageView>(R.id.icon)
        mUserName = bindId<TextView>(R.id.name)
        mTime = bindId<TextView>(R.id.time)
        mGoIsVip = bindId<TextView>(R.id.mGoIsVip)
        mUserName.text = AppHelper.getNickName
        mTime.text = Utils.isVipTime(AppHelper.getUserTime)
        val iconUrl = AppHelper.getNickImg
        // The icon is only loaded when AppHelper has a non-null image url; otherwise the layout's
        // default image stays.
        iconUrl?.apply { loadUserIcon(mUserIcon, iconUrl) }
        // When isVipTime returns the expired-membership label the button offers to open
        // membership, otherwise to renew it; onEventBus repeats this check after a refresh.
        mGoIsVip.text = if (Utils.isVipTime(AppHelper.getUserTime) == "会员已过期") "开通会员" else "续费会员"
        val mRightView = bindId<ImageView>(R.id.tight)
        mRightView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val popView = LayoutInflater.from(this@VipActivity).inflate(R.layout.pop_vip, null)
                // Width and height are in pixels and the popup is focusable; its one action opens
                // VipOrderActivity and dismisses the popup.
                var window = PopupWindow(popView, 300, 250, true)
                window.showAsDropDown(mRightView)
                popView.findViewById<TextView>(R.id.tv2).setOnClickListener {
                    startActivity(Intent(this@VipActivity, VipOrderActivity::class.java))
                    window.dismiss()
                }
            }
        })
        mGoIsVip.setOnClickListener {
            val mPayDialog =
                PayDialog(this@VipActivity)
            // PayDialog reports the chosen method as an Int, which is forwarded unchanged to pay;
            // djPay goes to the separate redemption screen instead.
            mPayDialog.setOnClickInterface(object : PayDialog.IOnClickInterface {
                override fun Pay(type: Int) {
                    pay(type)
                }

                override fun djPay() {
                    startActivity(Intent(this@VipActivity, VipCodeActivity::class.java))
                }
            })
            mPayDialog.show()
        }
        bindId<TextView>(R.id.right).setOnClickListener {
            // Blank input only shows a toast and sends nothing; the EditText is looked up again
            // for the request below.
            if (TextUtils.isEmpty(bindId<EditText>(R.id.mEditText).text.toString())) {
                AppShowToast("请输入兑换码")
                return@setOnClickListener
            }
            NetManger.mService.byVipCode(bindId<EditText>(R.id.mEditText).text.toString())
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : Consumer<NormalModel> {
                    override fun accept(normalModel: NormalModel) {
                        // Code 200 posts CHANGE_VIP, which onEventBus in this activity handles by
                        // refetching user info, so the expiry text and button label update; either
                        // way the server's message is shown.
                        if (normalModel.code == 200) {
                            SendBus.sendBus("CHANGE_VIP", null)
                            AppShowToast(normalModel.msg)

                        } else {
                            AppShowToast(normalModel.msg)
                        }
                    }
                })

        }
    }

    /**
     * Payment takes two requests: byOrderSn creates an order, and its orderSn goes into the
     * method-specific request. type 0 selects Alipay; every other value takes the WeChat branch.
     */
    fun pay(type: Int) {
        NetManger.mService.byOrderSn().compose(RxSchedulers.ioToMain()).subscribe(object :
            Consumer<OrderModel> {
            override fun accept(mOrderModel: OrderModel) {
                if (type == 0) {
                    NetManger.mService.getPayAi(2, false, mOrderModel.data.orderSn)
                        .compose(
                            RxSchedulers.ioToMain()
                        ).subscribe(object : Consumer<NormalModel> {
                            override fun accept(mNormalModel: NormalModel) {
                                // Alipay's payV2 blocks, so it runs off the main thread
                                val runnable: Runnable = object : Runnable {
                                    override fun run() {
                                        val alipay = PayTask(Config.mActivity)
                                        val result: Map<String, String> =
                                            alipay.payV2(mNormalModel.data, false)
                                        // The result map travels to the main thread as msg.obj,
                                        // tagged with SDK_PAY_FLAG so mHandler can tell it apart.
                                        val msg = Message()
                                        msg.what = SDK_PAY_FLAG
                                        msg.obj = result
                                        mHandler.sendMessage(msg)
                                    }
                                }
                                val payThread = Thread(runnable)
                                payThread.start()
                            }

                        })
                } else {
                    NetManger.mService.getPayWx(1, false, mOrderModel.data.orderSn).compose(
                        RxSchedulers.ioToMain()
                    ).subscribe(object : Consumer<WxModel> {
                        override fun accept(mWxModel: WxModel) {
                            // All fields except sign and packageValue come from the server's
                            // WxModel; sendReq only hands off to WeChat, and the outcome reaches
                            // this screen only through a PAY_WX event.
                            val req = PayReq()
                            req.appId =
                                mWxModel.data.appid
                            req.partnerId =
                                mWxModel.data.appid
                            req.timeStamp =
                                mWxModel.data.mch_id
                            req.nonceStr =
                                mWxModel.data.nonce_str
                            req.prepayId =
                                mWxModel.data.prepay_id
                            req.sign = "MD5"
                            req.packageValue =
                                "Sign=WXPay"
                            mWxApi.sendReq(req)
                        }

                    })
                }
            }
        })

    }

    override fun initData() {
    }

    /**
     * Handler() with no Looper argument binds to the creating thread's looper, which for an
     * activity field is the main thread, so handleMessage may start activities.
     */
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST") val payResult =
                        PayResult(msg.obj as Map<String, String?>)
                    val resultStatus = payResult.resultStatus
                    // Statuses other than these three match no branch, so no result screen opens
                    // and the user stays here.
                    when (resultStatus) {
                        "9000" -> {
                            //支付成功
                            startActivity("OK")
                        }
                        "6001" -> {
                            startActivity("PAY_FAIL")

                            //支付失败，用户主动中断支付
                        }
                        "4000" -> {
                            //支付失败
                            startActivity("PAY_FAIL")
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * ThreadMode.MAIN lets this update views directly; event types other than the two below are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        when (mSendBusManger.type) {
            "CHANGE_VIP" -> {
                NetManger.mService.getUserInfo().compose(RxSchedulers.ioToMain()).subscribe(object :
                    Consumer<UserModel> {
                    // AppHelper's stored user is replaced before the views are updated from the
                    // same model.
                    override fun accept(mUserModel: UserModel) {
                        AppHelper.setUserInfo(mUserModel)
                        mUserName.text = mUserModel.data.nickname
                        loadUserIcon(mUserIcon, mUserModel.data.headPic)
                        mTime.text = Utils.isVipTime(mUserModel.data.memberTimeExp)
                        mGoIsVip.text =
                            if (Utils.isVipTime(AppHelper.getUserTime) == "会员已过期") "开通会员" else "续费会员"
                    }

                })
            }
            "PAY_WX" -> {
                // The payload t is taken as the status string and passed unchanged to
                // VipPayActivity.
                startActivity(mSendBusManger.t as String)
            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        mWxApi.detach()
    }

    /**
     * This overload takes a String, so it does not clash with Activity.startActivity(Intent),
     * which it calls; status is "OK" or "PAY_FAIL" from Alipay, or a PAY_WX payload.
     */
    private fun startActivity(type: String) {
        val intent = Intent()
        intent.setClass(this@VipActivity, VipPayActivity::class.java)
        intent.putExtra("status", type)
        startActivity(intent)
    }

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }

    companion object {
        // WeChat open platform app id
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
        /**
         * Message.what tag that marks the Alipay result message for mHandler.
         */
        private const val SDK_PAY_FLAG = 200
    }
}
