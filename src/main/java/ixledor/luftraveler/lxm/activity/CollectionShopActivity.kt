/*
 * Shows the user's saved products as a paged list, 20 per request, with pull-to-refresh and
 * load-more. onResume and onRefresh reset mPager to 1 and replace the list. onLoadMore increments
 * mPager first and appends, and a failed load steps mPager back. Every response is unwrapped from
 * its data entries to their items, and entries with null items are skipped. mList mirrors what the
 * adapter holds. Tapping a row opens ProductDetailsActivity with the item's id.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.AddProductComparisonAdapter1
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.model.ShouCangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import io.reactivex.functions.Consumer

class CollectionShopActivity : BaseActivity() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * One-based page number sent with each request.
     */
    private var mPager = 1

    /**
     * The map is returned empty at once and filled later, when the byCity response arrives on the
     * main thread; ids become string keys and nameCn the values. A failed request is ignored,
     * leaving the map empty, so the adapter has no city names until the response lands.
     */
    private fun getCity(): Map<String, String> {
        val map = HashMap<String, String>()
        NetManger.mService.byCity().compose(RxSchedulers.ioToMain()).subscribe(Consumer { model ->
            for (data in model.data) {
                map[data.id.toString()] = data.nameCn
            }
        }, Consumer {})
        return map
    }

    /**
     * Being lazy, the adapter and its getCity request are first created when initView assigns it
     * to the RecyclerView.
     */
    private val mAdapter: AddProductComparisonAdapter1 by lazy {
        AddProductComparisonAdapter1(getCity())
    }
    private var mList: MutableList<ShouCangModel.DataBean.ItemsBean> = mutableListOf()

    /**
     * Reloads the first page with replace on every resume, so changes made on other screens appear
     * when the user returns.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        mPager = 1
        getData(false)
    }

    private fun getData(isLoad: Boolean) {
        // The page size of 20 here must match the 20 in the no-more-data check below.
        NetManger.mService.getLike(mPager, 20, "id", "false")
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer { model ->
                mSmartRefreshLayout.finishRefresh()
                hideLoading()
                // The check counts raw data entries, including those with null items. For example,
                // 20 entries allow another load-more, while 7 mark the end even if some rows were
                // dropped.
                if (model.data.size < 20) {
                    mSmartRefreshLayout.finishRefreshWithNoMoreData()//将不会再次触发加载更多事件
                } else {
                    mSmartRefreshLayout.finishLoadMore()
                }
                if (isLoad) {
                    // only the newly loaded page is appended to the adapter
                    val newItems = mutableListOf<ShouCangModel.DataBean.ItemsBean>()
                    model.data.forEach {
                        if (it.items != null) {
                            newItems.add(it.items)
                        }
                    }
                    mList.addAll(newItems)
                    mAdapter.addData(newItems)
                } else {
                    // The replace path rebuilds mList in place and hands that same list to the
                    // adapter.
                    mList.clear()
                    model.data.forEach {
                        if (it.items != null) {
                            mList.add(it.items)
                        }
                    }
                    mAdapter.setList(mList)
                }
            }, Consumer {
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                hideLoading()
                // The failed page is asked for again on the next load-more.
                if (isLoad) mPager--
            })
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "收藏的产品", findViewById(R.id.back), true)
        mSmartRefreshLayout = findViewById(R.id.slData)
        mRecyclerView = findViewById(R.id.rlData)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPager = 1
                getData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number rises before the request, so getData asks for the next page.
                mPager++
                getData(true)
            }
        })
        mAdapter.addChildClickViewIds(R.id.tvBianj, R.id.del)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, ProductDetailsActivity::class.java)
            // Adapter positions line up with mList, because both are filled from the same pages in
            // the same order.
            val bean: ShouCangModel.DataBean.ItemsBean = mAdapter.data[position]
            // The id is passed as a string extra under "shopId".
            intent.putExtra("shopId", bean?.id.toString())
            startActivity(intent)
        }
    }

    override fun initData() {


    }

    override fun layoutId(): Int {
        return R.layout.activity_collection_shop
    }

}
