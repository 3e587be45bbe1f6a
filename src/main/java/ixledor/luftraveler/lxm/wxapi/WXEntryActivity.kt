/*
 * Receives WeChat SDK callbacks for login and share. Each incoming intent, at creation or later
 * through onNewIntent, goes to IWXAPI.handleIntent, which calls back onReq or onResp here. onResp
 * turns a successful login into a SendBus event carrying the auth code and picks the event name by
 * AppHelper.isBindWx(). It shows toasts for share success and for cancellations, then finishes the
 * activity whatever the outcome. The API object is detached in onDestroy.
 */
package ixledor.luftraveler.lxm.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.MkvHelper
import com.drarelix.commontres.util.SendBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Null until onCreate; the ?. calls skip it until then.
     */
    private var mIWxAPI: IWXAPI? = null

    companion object {
        /**
         * WXPayEntryActivity declares the same id separately, so the two must be kept equal.
         */
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIWxAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        mIWxAPI?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent rather than the one that first started
        // the activity.
        setIntent(intent)
        mIWxAPI?.handleIntent(intent, this)
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response or any error code other than the three handled matches no branch; finish
        // still runs below.
        when (baseResp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> when (baseResp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    //登录回调
                    val resp: SendAuth.Resp = baseResp as SendAuth.Resp
                    val code = resp.code
                    // A null or empty code posts no event and shows no toast.
                    if (!TextUtils.isEmpty(code)) {
                        Logger.d(MkvHelper.getString("is_bind_wx"))
                        Logger.d(AppHelper.isBindWx())
                        // The event name depends on AppHelper.isBindWx(): "wx_bind_login" when it
                        // is true, "wx_code_login" otherwise, each with the code as payload.
                        if (AppHelper.isBindWx()) {
                            SendBus.sendBus("wx_bind_login", code)
                        } else {
                            SendBus.sendBus("wx_code_login", code)
                        }

                    }
                }
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    AppShowToast("分享成功")
                }
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> when (baseResp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    AppShowToast("取消登录")
                }

                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    AppShowToast("取消分享")
                }
            }

            // Shows the raw constant name, whatever the request type.
            BaseResp.ErrCode.ERR_AUTH_DENIED -> AppShowToast("ERR_AUTH_DENIED")
        }
        // Runs after every branch, including no match, so the activity does not stay open after a
        // response.
        finish()
    }

    override fun onDestroy() {
        // Detaches the API created in onCreate before the base teardown.
        mIWxAPI?.detach()
        super.onDestroy()
    }
}
