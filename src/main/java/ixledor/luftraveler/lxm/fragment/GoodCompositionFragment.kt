/*
 * Lists a product's beneficial ingredients under a fixed header. The list is filled only from
 * event-bus messages, because lazyLoad does nothing. onShopInfoModel runs on the main thread for
 * each SendBusManger event and acts only when the type is SHOP_INFO. It parses the payload's
 * beneficialJson into ShopInfoModelYouHai rows.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.ProductYouYiAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.SendBusManger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * desc   :商品成分的fragment
 */
@BindEventBus
class GoodCompositionFragment : BaseFragment() {
    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: ProductYouYiAdapter? = null
    private var mHeaderView: View? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_good_composition
    }

    override fun initView() {
        mRecyclerView = requireView().findViewById(R.id.dataRv)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = ProductYouYiAdapter()
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.fragment_good_composition_header, null)
        mAdapter!!.setHeaderView(mHeaderView!!)
        mRecyclerView.adapter = mAdapter
        // Keeps the header visible while the empty view is shown.
        mAdapter!!.headerWithEmptyEnable = true
        mAdapter!!.animationEnable = true
    }

    override fun lazyLoad() {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        // The payload t is cast to ShopInfoModel. If t, its data or beneficialJson is null, null
        // is passed on to JsonParseUtils.getJSONArray.
        if (mSendBusManger.type == "SHOP_INFO") {
            val mBeneficialData = JsonParseUtils.parseJsonArray2List(
                JsonParseUtils.getJSONArray((mSendBusManger.t as ShopInfoModel?)?.data?.beneficialJson),
                ShopInfoModelYouHai::class.java
            )
            mAdapter?.setList(mBeneficialData)
            // The empty view is only set here, so until the first SHOP_INFO event the list has no
            // empty layout and shows just the header.
            mAdapter?.setEmptyView(R.layout.multiple_view_empty)
        }
    }
}
