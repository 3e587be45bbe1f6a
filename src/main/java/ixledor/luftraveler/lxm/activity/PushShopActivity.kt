/*
 * Screen for adding a product: it sets up the title bar and reports event 32 through
 * UmClick.onEvent when the submit text is tapped.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.fragment.UpImgsFragment
import android.widget.TextView
import com.drarelix.commontres.util.UmClick

class PushShopActivity : BaseActivity() {
    lateinit var mUpImgFragment: UpImgsFragment
    override fun layoutId() = R.layout.activity_pushshop
    override fun initView() {
        setBar(findViewById(R.id.title), "添加产品", findViewById(R.id.back), true)
        bindId<TextView>(R.id.sub).setOnClickListener { UmClick.onEvent(this,32) }
    }

    override fun initData() {
    }
}
