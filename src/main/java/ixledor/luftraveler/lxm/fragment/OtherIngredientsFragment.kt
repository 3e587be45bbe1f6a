/*
 * Lists a shop's other components in a RecyclerView under a fixed header. initView sets up the
 * list and adapter. lazyLoad does nothing, so the list is filled only when a SHOP_INFO bus event
 * arrives. The ShopInfoModel in that event has its componentJson parsed into ShopInfoModelOther
 * items, which are handed to the adapter.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.OtherIngredientsAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.model.ShopInfoModelOther
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.SendBusManger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class OtherIngredientsFragment : BaseFragment() {
    private var mHeaderView: View? = null
    private var mAdapter : OtherIngredientsAdapter? = null
    private var mRecyclerView : RecyclerView? = null
    override fun initView() {
        mRecyclerView = view?.findViewById<View>(R.id.dataRv) as RecyclerView
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        mAdapter = OtherIngredientsAdapter()
        // The header is inflated with no parent, so its layout params come from the adapter when
        // it is attached.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.fragment_other_ingredients_header,null)
        mAdapter!!.setHeaderView(mHeaderView!!)
        mRecyclerView!!.setAdapter(mAdapter)
        // Keeps the header visible while the empty view is shown.
        mAdapter!!.headerWithEmptyEnable = true
        mAdapter!!.animationEnable = true
    }

    override fun lazyLoad() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        // Messages of any other type are ignored.
        if (mSendBusManger.type == "SHOP_INFO") {
            val mShopInfoModel =
                (mSendBusManger.t as ShopInfoModel?)
            //设置其他
            val list = JsonParseUtils.parseJsonArray2ListFastJson(
                mShopInfoModel?.data?.componentJson,
                ShopInfoModelOther::class.java
            )
            mAdapter?.setList(list)
            // The empty view is set after the data and is shown only when the parsed list has no
            // items.
            mAdapter?.setEmptyView(R.layout.multiple_view_empty)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_other_ingredients

}
