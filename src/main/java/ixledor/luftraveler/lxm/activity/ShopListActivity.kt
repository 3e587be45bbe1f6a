/*
 * Shows a paged, pull-to-refresh list of goods for the shop name passed in the intent, and opens
 * ProductDetailsActivity with the tapped item's id. initData shows a loader and requests page 1.
 * The refresh and load-more listener resets or advances mCurrentPager before calling getData,
 * which replaces the adapter rows on refresh and appends them on load-more. The adapter is built
 * lazily with a city map that getCity fills once its own request returns.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.CollectionShopAdapter
import ixledor.luftraveler.lxm.base.BaseActivity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.Utils

/*
商品列表 带商品名的
 */
class ShopListActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_shop_list

    private lateinit var mRv: RecyclerView
    private lateinit var mSm: SmartRefreshLayout
    /**
     * Page number sent to the server, starting at 1; the listeners change it before each request,
     * and the error path steps it back.
     */
    private var mCurrentPager = 1
    /**
     * Page size; a load-more page shorter than this is treated as the last one.
     */
    private val mSize = 20
    private var mShopName = ""

    /**
     * The adapter is created on first use in initView, which is also when getCity's request
     * starts, so rows bound before the cities arrive see an empty map.
     */
    private val mAdapter: CollectionShopAdapter by lazy {
        CollectionShopAdapter(getCity())
    }

    override fun initView() {
        setBar(bindId(R.id.title), "商品列表", findViewById<ImageView>(R.id.back), true)
        mSm = bindId(R.id.shopSm)
        mRv = bindId(R.id.shopRv)
        // The !! throws if the caller did not put a "shopName" extra.
        mShopName = intent.getStringExtra("shopName")!!
        mRv.layoutManager = LinearLayoutManager(this)
        mRv.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.multiple_view_empty)

        // When the membership check returns the expired text, load-more stays off and only the
        // first page (20 items) is reachable; pull-to-refresh still works.
        if (Utils.isVipTime(AppHelper.getUserTime) == "会员已过期") {
            mSm.setEnableLoadMore(false)
        } else {
            mSm.setEnableLoadMore(true)
        }

        mSm.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentPager = 1
                getData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentPager += 1
                getData(true)
            }
        })

        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, ProductDetailsActivity::class.java)
            // If the item is null, bean?.id.toString() sends the string "null" as shopId.
            val bean = mAdapter.data[position]
            intent.putExtra("shopId", bean?.id.toString())
            startActivity(intent)
        }
    }

    override fun initData() {
        showLoading()
        getData(false)
    }

    private fun getData(isLoad: Boolean) {
        // Requests page mCurrentPager of mSize items for mShopName; the result is delivered on the
        // main thread.
        NetManger.mService.getCategorizedGoodModel2(mShopName, mCurrentPager, mSize)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                hideLoading()
                mSm.finishRefresh()
                mAdapter.setEmptyView(R.layout.multiple_view_empty)

                // Traced with mSize 20: a full page of 20 keeps load-more open; 7 items or a null
                // or empty list ends paging with no more data, and whatever arrived is still
                // appended.
                if (isLoad) {
                    if (it.data.list == null || it.data.list.isEmpty()) {
                        mSm.finishLoadMoreWithNoMoreData()
                    } else if (it.data.list.size >= mSize) {
                        mSm.finishLoadMore()
                    } else {
                        mSm.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.addData(it.data.list.orEmpty())

                } else {
                    // A refresh replaces every row with page 1, discarding pages loaded earlier.
                    mSm.finishLoadMore()
                    mAdapter.setList(it.data.list)

                }

            },
                {
                    // Both indicators are closed here because the failing request may have come
                    // from either refresh or load-more.
                    hideLoading()
                    mSm.finishRefresh()
                    mSm.finishLoadMore()
                    // The failed page is asked for again on the next load-more.
                    if (isLoad) mCurrentPager -= 1
                    mAdapter.setEmptyView(R.layout.multiple_view_empty)

                })
    }

    // The returned map is filled asynchronously once the city list arrives.
    private fun getCity(): Map<String, String> {
        // Returned empty and filled in place later, keyed by city id as text with the Chinese name
        // as value; a failed request leaves it empty.
        val map = mutableMapOf<String, String>()

        NetManger.mService.byCity()
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                for (data in it.data) {
                    map[data.id.toString()] = data.nameCn
                }
            }, {})

        return map
    }
}
