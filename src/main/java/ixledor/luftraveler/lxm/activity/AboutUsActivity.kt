/*
 * Shows the about-us screen with a fixed title and a back button, loading no data of its own.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "关于我们", findViewById(R.id.back), true)

    }

}
