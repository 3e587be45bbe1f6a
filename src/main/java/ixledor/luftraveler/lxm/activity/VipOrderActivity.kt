/*
 * Shows the user's VIP purchase records, fetched with byVipOrderList and filtered down to orders
 * with status 1, each turned into a VipModel2 of amount and creation time. initData loads once
 * behind a loading indicator. Pull-to-refresh repeats the same request. Both paths rebuild the
 * shared mListData and hand it to the adapter, and load-more is switched off.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.VipAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drarelix.commontres.model.VipModel2
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers

class VipOrderActivity:BaseActivity(){
    private lateinit var mRecyclerView:RecyclerView
    lateinit var mSmartRefreshLayout:SmartRefreshLayout
    lateinit var mAdapter: VipAdapter
    /**
     * Shared by the initial load and refresh, and cleared at the start of each successful response
     * so repeated loads never stack duplicate rows.
     */
    var mListData:MutableList<VipModel2> = mutableListOf()
    override fun initView() {
        setBar(bindId(R.id.title),"购买记录",bindId(R.id.back),true)
        mRecyclerView=bindId(R.id.RecyclerView)
        mSmartRefreshLayout=bindId(R.id.SmartRefreshLayout)
        mRecyclerView.layoutManager=LinearLayoutManager(this)
        mAdapter=VipAdapter()
        mRecyclerView.adapter=mAdapter
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setOnRefreshListener {
            NetManger.mService.byVipOrderList().compose(RxSchedulers.ioToMain()).subscribe({
                mSmartRefreshLayout.finishRefresh()
                mListData.clear()
                it.data.forEach{ data->
                    if(data.status==1){
                        mListData.add(VipModel2(data.amount, data.createTime))
                    }
                }
                mAdapter.setList(mListData)
                // The empty layout is set after the list, so a response with no status 1 orders
                // shows it instead of a blank list.
                mAdapter.setEmptyView(R.layout.multiple_view_empty)
            }, { mSmartRefreshLayout.finishRefresh() })
        }
    }

    override fun initData() {
        showLoading()
        // Both the success and error callbacks call hideLoading, so the indicator shown just
        // before never stays stuck.
        NetManger.mService.byVipOrderList().compose(RxSchedulers.ioToMain()).subscribe({
            hideLoading()
            mListData.clear()
            it.data.forEach { data->
                if(data.status==1){
                    mListData.add(VipModel2(data.amount, data.createTime))
                }
            }
            mAdapter.setList(mListData)
            mAdapter.setEmptyView(R.layout.multiple_view_empty)
        }, { hideLoading() })
    }

    override fun layoutId(): Int {
        return R.layout.activity_vip_order
    }

}
