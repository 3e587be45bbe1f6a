package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.fragment.UpImgsFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarelix.commontres.util.UmClick

/**
 * Screen for adding a product. The submit button records click event 32 through UmClick.
 */
class PushShopActivity : BaseActivity() {
    lateinit var mUpImgFragment: UpImgsFragment
    override fun layoutId() = R.layout.activity_pushshop
    override fun initView() {
        setBar(findViewById<View>(R.id.title) as TextView, "添加产品", findViewById<View>(R.id.back) as ImageView, true)
        (bindId(R.id.sub) as TextView).setOnClickListener { UmClick.onEvent(this,32) }
    }

    override fun initData() {
    }
}
