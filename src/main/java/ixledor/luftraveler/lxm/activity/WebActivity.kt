/*
 * Loads one of two fixed agreement pages into a WebView, picking both the title and the URL from
 * the "WEB_JUMP_TYPE" int extra.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.webkit.WebView

class WebActivity: BaseActivity() {
    private lateinit var  mTitle:String
    private lateinit var  mUrl:String
    override fun initView() {
        // The default of 1 means a missing extra opens the privacy page, and any other value, for
        // example 2, opens the user agreement.
        mTitle=if (intent.getIntExtra("WEB_JUMP_TYPE",1)==1){
            "隐私协议"
        }else{
            "用户协议"
        }
        mUrl=if (intent.getIntExtra("WEB_JUMP_TYPE",1)==1){
            "http://download.travelapp.example/hzpprivacy.html"
        }else{
            "http://download.travelapp.example/hzpservice.html"
        }
        bindId<WebView>(R.id.web).loadUrl(mUrl)
        setBar(bindId(R.id.title),mTitle,bindId(R.id.back),true)
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_web
    }
}
