/*
 * Lets the user submit a new name and reports the outcome with toasts. The entered text goes to
 * byUserName on an IO thread and the result comes back on the main thread. Code 200 shows a
 * confirmation, closes the screen and posts the name on the bus under "BY_USER_NAME". Any other
 * code shows the server message.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.LimitInputTextWatcher
import com.drarelix.commontres.util.SendBus
import io.reactivex.functions.Consumer

class ChangeNameActivity : BaseActivity() {

    private var mEtidText: EditText? = null

    override fun initView() {
        mEtidText = bindId(R.id.etName)
        setBar(bindId(R.id.title), "修改名称", bindId(R.id.back), true)
        // LimitInputTextWatcher is built around the same EditText it is then attached to; if
        // mEtidText is null, the let chain skips both steps.
        mEtidText?.let { LimitInputTextWatcher(it) }?.let { mEtidText!!.addTextChangedListener(it) }
        bindId<TextView>(R.id.getCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only empty input is rejected: the text is not trimmed, so a name made only of
                // spaces is still sent.
                if (mEtidText!!.text.toString().length > 0) {
                    showLoading()
                    NetManger.mService.byUserName(mEtidText!!.text.toString())
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer { model ->
                            hideLoading()
                            if (model.code == 200) {
                                AppShowToast(getString(R.string.change_name))
                                finish()
                                // The posted name is read from the field again rather than taken
                                // from the value that was sent.
                                SendBus.sendBus("BY_USER_NAME", mEtidText!!.text.toString())
                            } else {
                                AppShowToast(model.msg)
                            }
                        }, Consumer { throwable ->
                            hideLoading()
                            // An error with a null message hides the loading view but shows no
                            // toast.
                            throwable.message?.let { AppShowToast(it) }
                        })
                } else {
                    AppShowToast("请输入你要修改的名称")
                }
            }
        })
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_change_name
    }

}
