/*
 * Shows the login layout and closes itself when a "FINISH_LOGIN" event arrives on the event bus.
 * Its initData and initView do nothing.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBusManger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class LoginActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {

    }

    override fun initView() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        // Any other event type is ignored. Handling runs on the main thread, so finish is called
        // there.
        if (mSendBusManger.type == "FINISH_LOGIN") {
            finish()
        }
    }

}
