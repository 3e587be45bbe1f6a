/*
 * Lists countries in a three-column grid loaded from NetManger.mService.byCity(), and opens
 * CategorizedGoodsActivity for the tapped country. lazyLoad sets up the RecyclerView and adapter
 * before it starts the request, so the result and the click listener both find the adapter ready.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.CategorizedGoodsActivity
import ixledor.luftraveler.lxm.adapter.CityAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.CityModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers

import io.reactivex.functions.Consumer

class CityFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_city
    }

    override fun initView() {
    }

    override fun lazyLoad() {
        val rvTitle = view!!.findViewById<RecyclerView>(R.id.rvTitle)

        rvTitle.layoutManager = GridLayoutManager(context, 3)//设置网格布局管理器
        val mDAdapter = CityAdapter()
        rvTitle.adapter = mDAdapter
        rvTitle.isNestedScrollingEnabled = false


        NetManger.mService.byCity()
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer<CityModel>() {
                mDAdapter.setList(it.data)
                mDAdapter.setEmptyView(R.layout.multiple_view_empty)
            }, Consumer { mDAdapter.setEmptyView(R.layout.multiple_view_empty) })

        mDAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, CategorizedGoodsActivity::class.java)
            // The country id is sent as a String under "countryId".
            intent.putExtra("countryId", mDAdapter.data[position].id.toString())
            context?.startActivity(intent)
        }

    }
}
