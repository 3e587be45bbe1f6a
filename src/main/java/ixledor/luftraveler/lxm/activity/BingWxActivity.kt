/*
 * Shows whether the account is linked to WeChat and lets the user link or unlink it. initView
 * creates the WeChat API and binds the views, then calls setWx, which draws one of two states from
 * AppHelper.getIsBindWx and attaches the matching button action. Linking sends a WeChat
 * authorization request. The result comes back as a SendBusManger event that onEventBus turns into
 * an openid over HTTP and then sends to byBindWx. Unlinking calls byUnBindThird after a
 * confirmation dialog. After either call succeeds, the stored user info is updated and setWx
 * redraws the screen.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.Tips2Dialog
import ixledor.luftraveler.lxm.dialog.TipsDialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.MkvHelper
import com.drarelix.commontres.util.OkUtil
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.asDrawable
import com.drarelix.commontres.util.loadImage

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@BindEventBus
class BingWxActivity : BaseActivity() {
    /**
     * These four views are bound in initView and rewritten by every setWx call: status headline,
     * icon, action button and subtitle.
     */
    private lateinit var mByPhone: TextView
    private lateinit var mByIcon: ImageView
    private lateinit var mByuButton: TextView
    private lateinit var mByText: TextView
    override fun layoutId(): Int {
        return R.layout.activity_bing_wx
    }

    override fun initView() {
        // This must run before any click or onDestroy, because both use the lateinit mIWXAPI.
        mIWXAPI = WXAPIFactory.createWXAPI(this, null)
        mIWXAPI.registerApp("YOUR_WX_APP_ID")

        setBar(findViewById(R.id.title), "绑定微信", findViewById(R.id.back), true)
        mByPhone = bindId(R.id.byPhone)
        mByIcon = bindId(R.id.iv_logo)
        mByuButton = bindId(R.id.getCode)
        mByText = bindId(R.id.byPhoneText)
        // Called last because it writes to the four views bound just above.
        setWx()
    }

    override fun initData() {
    }

    /**
     * Assigned only in initView; read by the bind click handler and by onDestroy.
     */
    private lateinit var mIWXAPI: IWXAPI
    /**
     * Redraws the whole screen from the current AppHelper state and replaces the button's click
     * listener, so it can be called again after each successful bind or unbind.
     */
    fun setWx() {
        if (AppHelper.getIsBindWx) {
            mByPhone.text = "您已绑定微信"
            mByText.text = "绑定微信后可使用微信快速登录"
            mByIcon.loadImage(this@BingWxActivity, R.mipmap.ic_bind_wx)
            mByuButton.text = "解除绑定"
            mByuButton.setTextColor(R.color.color_FFF44355.asColor())
            mByuButton.background = R.drawable.tuoyuan_qianhui.asDrawable()
            mByuButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Without a bound phone no request is made and only Tips2Dialog is shown; the
                    // unlink call is reachable only through TipsDialog's callback.
                    if (AppHelper.getIsBindPhone) {
                        val tipsDialog = TipsDialog(this@BingWxActivity)
                        tipsDialog.setContext(1)
                        tipsDialog.setOnClickInterface(object : TipsDialog.IOnClickInterface {
                            override fun onClick() {
                                // getUserOpenId!! throws a NullPointerException here if no openid
                                // is stored.
                                NetManger.mService.byUnBindThird(
                                    2,
                                    AppHelper.getUserOpenId!!
                                )
                                    .compose(RxSchedulers.ioToMain<UserModel>())
                                    .subscribe(object : Consumer<UserModel> {
                                        override fun accept(userModel: UserModel) {
                                            hideLoading()
                                            // Only code 200 counts as success; any other code
                                            // shows the server's msg and leaves the screen
                                            // unchanged.
                                            if (userModel.code == 200) {
                                                // setUserInfo comes before setWx so that the redraw
                                                // reads the updated bind flag.
                                                AppHelper.setUserInfo(userModel)
                                                AppShowToast(getString(R.string.wx_bind_un_success))
                                                setWx()
                                            } else {
                                                AppShowToast(userModel.msg)
                                            }
                                        }
                                    },
                                        object : Consumer<Throwable> {
                                            override fun accept(throwable: Throwable) {
                                                // A throwable with a null message shows no toast,
                                                // but loading is still hidden.
                                                throwable.message?.let { AppShowToast(it) }
                                                hideLoading()
                                            }
                                        })
                            }
                        })
                        tipsDialog.show()
                    } else {
                        val tipsDialog = Tips2Dialog(this@BingWxActivity)
                        tipsDialog.setContext(1)
                        tipsDialog.show()
                    }
                }
            })
        } else {
            mByPhone.text = "您暂未绑定微信"
            mByText.text = "绑定微信后可使用微信快速登录"
            mByIcon.loadImage(this@BingWxActivity, R.mipmap.ic_no_bind_wx)
            mByuButton.text = "立即绑定"
            mByuButton.setTextColor(R.color.color_ffffff.asColor())
            mByuButton.background = R.drawable.tuoyuan_hongse.asDrawable()
            mByuButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //保存  此次回来去那个页面
                    MkvHelper.encode("is_bind_wx", "BingWx")
                    //调起微信授权
                    val req = SendAuth.Req()
                    // The user-info scope asks WeChat for an authorization code; the state value
                    // is echoed back in WeChat's reply.
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    // sendReq only opens WeChat; the authorization result arrives later through
                    // onEventBus, not here.
                    mIWXAPI.sendReq(req)
                }
            })
        }
    }


    /** 销毁*/
    override fun onDestroy() {
        // Detaching before super.onDestroy releases the WeChat API registered in initView.
        mIWXAPI.detach();
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        // Events are ignored unless a user is logged in and the type is exactly "wx_bind_login",
        // so other bus messages pass through untouched.
        if (AppHelper.isLogin() && mSendBusManger.getType() == "wx_bind_login") {
            showLoading()
            // The base URL comes from the lxm.wx.url system property, with WeChat's API host as
            // the default. mSendBusManger.t is used as the code, so a t of "abc" yields
            // ".../sns/oauth2/access_token?appid=...&code=abc&grant_type=authorization_code".
            val url =
                System.getProperty("lxm.wx.url", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + mSendBusManger.t + "&grant_type=authorization_code"

            OkUtil.getInstance()
                .getOk(url, object : OkUtil.OnNetListener {
                    override fun onSuccess(result: String?) {
                        // Loading is hidden as soon as the token response arrives, before the bind
                        // request starts.
                        hideLoading()
                        val jsonObject = JSONObject(result)
                        // If openid is missing, JSON null or empty, nothing further happens and no
                        // message is shown to the user.
                        if (!jsonObject.isNull("openid")) {
                            val openId = jsonObject.getString("openid")
                            if (openId.isNotEmpty()){
                                /**
                                 * 绑定微信
                                 */
                                NetManger.mService.byBindWx(openId)
                                    .compose(RxSchedulers.ioToMain<UserModel>())
                                    .subscribe(
                                        object : Consumer<UserModel> {
                                            override fun accept(userModel: UserModel) {
                                                Logger.d("dddddd")
                                                hideLoading()
                                                // On code 200 the stored user info is replaced and
                                                // setWx redraws the screen in its bound state;
                                                // otherwise the server's msg is shown.
                                                if (userModel.code == 200) {
                                                    AppShowToast(getString(R.string.wx_bind_success))
                                                    AppHelper.setUserInfo(userModel)
                                                    setWx()
                                                }else {
                                                    AppShowToast(userModel.msg)
                                                }
                                            }

                                        },
                                        object : Consumer<Throwable> {
                                            override fun accept(throwable: Throwable) {
                                                hideLoading()
                                                throwable.message?.let { AppShowToast(it) }
                                            }
                                        }
                                    )
                            }

                        }

                    }

                    // A failed token request only hides the loading indicator; no error is shown
                    // and the screen stays in its unbound state.
                    override fun onError() {
                        hideLoading()
                    }

                })
        }
    }
}
