/*
 * Account-security screen that shows bound or unbound labels from AppHelper's phone and Wx flags.
 * Tapping a row opens BindPhoneActivity or BingWxActivity. onResume re-reads the flags each time
 * the screen comes back into view.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView

import com.drarelix.commontres.util.AppHelper

class SetPwdActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_setpwd

    /**
     * Refreshing here rather than once in initView lets the labels change after returning from
     * either binding screen.
     */
    override fun onResume() {
        super.onResume()
        setView()
    }

    private fun setView() {
        // The label is chosen from the flag on every call: true gives the bound text, false the
        // unbound text.
        bindId<TextView>(R.id.byPhone).text = if (AppHelper.getIsBindPhone) "已绑定" else "未绑定"
        bindId<TextView>(R.id.byWx).text = if (AppHelper.getIsBindWx) "已绑定" else "未绑定"
    }

    override fun initView() {
        setBar(bindId(R.id.title), "账号安全", bindId(R.id.back), true)

        bindId<RelativeLayout>(R.id.rlBindPhone).setOnClickListener {
            startActivity(Intent(this, BindPhoneActivity::class.java))
        }

        bindId<RelativeLayout>(R.id.rlBindWx).setOnClickListener {
            startActivity(Intent(this, BingWxActivity::class.java))
        }
    }

    override fun initData() {
    }
}
