/*
 * Receives WeChat payment results. Intents go through IWXAPI.handleIntent as in WXEntryActivity.
 * onResp reports the outcome on SendBus under "PAY_WX", with "OK" for errCode 0 and "PAY_FAIL" for
 * -1 or -2. Only pay responses finish the activity.
 */
package ixledor.luftraveler.lxm.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarelix.commontres.util.SendBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var mIWxAPI: IWXAPI? = null

    companion object {
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIWxAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        mIWxAPI?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        mIWxAPI?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        // Responses of other types post nothing and leave the activity open.
        if (baseResp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (baseResp.errCode) {
                // -1 and -2 both become PAY_FAIL, so listeners cannot tell them apart; any other
                // code posts nothing but still finishes.
                0 -> SendBus.sendBus("PAY_WX", "OK")
                -2 -> SendBus.sendBus("PAY_WX", "PAY_FAIL")
                -1 -> SendBus.sendBus("PAY_WX", "PAY_FAIL")
            }
            finish()
        }
    }

    override fun onDestroy() {
        mIWxAPI?.detach()
        super.onDestroy()
    }
}
