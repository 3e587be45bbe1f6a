/*
 * Redeems a membership code on its own screen and reports the outcome by opening VipPayActivity.
 * initView hides the soft keyboard on entry, sets the title bar and wires the submit button. A
 * non-empty code is sent to byVipCode, and the response code picks the status extra.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import io.reactivex.functions.Consumer
import android.content.Intent
import android.text.TextUtils
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class VipCodeActivity : BaseActivity() {

    override fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setBar(
            bindId<TextView>(R.id.title),
            "兑换会员",
            bindId<ImageView>(R.id.back),
            true
        )
        bindId<TextView>(R.id.right).setOnClickListener {
            // An empty field only shows a toast and sends no request.
            if (TextUtils.isEmpty(bindId<EditText>(R.id.mEditText).text.toString())) {
                AppShowToast("请输入兑换码")
                return@setOnClickListener
            }
            NetManger.mService.byVipCode(bindId<EditText>(R.id.mEditText).text.toString())
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : Consumer<NormalModel> {
                    override fun accept(mNormalModel: NormalModel) {
                        val intent = Intent()
                        // Only code 200 maps to status "OK"; any other code maps to "PAY_FAIL",
                        // and unlike VipActivity the server message is not shown.
                        if(mNormalModel.code==200)
                        {
                            intent.setClass(this@VipCodeActivity, VipPayActivity::class.java)
                            intent.putExtra("status", "OK")
                            startActivity(intent)
                        }else
                        {
                            intent.setClass(this@VipCodeActivity, VipPayActivity::class.java)
                            intent.putExtra("status", "PAY_FAIL")
                            startActivity(intent)
                        }
                        // Runs after either branch, so this screen closes and going back from the
                        // result screen does not return to it.
                        finish()
                    }

                })

        }
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_dui_vip;
    }
}
