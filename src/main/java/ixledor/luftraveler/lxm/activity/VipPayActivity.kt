/*
 * Shows a payment result screen driven by the "status" extra. Only the exact string "OK" counts as
 * success, which shows the success text and icon and posts a CHANGE_VIP bus event. Any other value
 * shows the failure state. The two buttons either close the screen or move on to the order list.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.drarelix.commontres.util.SendBus

class VipPayActivity:BaseActivity() {

    /**
     * Read once on first use; a missing or non-String "status" extra falls back to "PAY_FAIL", so
     * it is shown as a failure.
     */
    private val mPayStatus: String by lazy {
        when (intent.extras?.get("status")) {
            is String -> {
                intent.extras?.get("status") as String
            }
            else -> {
                "PAY_FAIL"
            }
        }
    }


    override fun initView() {
        setBar(bindId(R.id.title),"支付结果",bindId(R.id.back),true)
        bindId<TextView>(R.id.Ok).setOnClickListener {
            finish()
        }
        bindId<TextView>(R.id.tvCel).setOnClickListener {
            // Opens the purchase records and finishes this screen, so pressing back from the
            // records does not return to the result.
            startActivity(Intent(this,VipOrderActivity::class.java))
            finish()
        }
        if(mPayStatus=="OK"){
            SendBus.sendBus("CHANGE_VIP",null)
            bindId<TextView>(R.id.tv).text="支付成功"
            bindId<ImageView>(R.id.iv).setImageResource(R.drawable.ic_check_selecter)
        }else{
            bindId<TextView>(R.id.tv).text="支付失败"
            bindId<ImageView>(R.id.iv).setImageResource(R.drawable.ic_pay_fail)
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_pay_vip
    }
}
