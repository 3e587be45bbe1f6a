/*
 * Builds the home screen: a header with a search box, five shortcut buttons and an image banner
 * sits above a two-column grid of articles, fetched 20 per page with the sort key create_time.
 * initView assigns the lateinit views and adapter and wires every listener, so lazyLoad and the
 * refresh callbacks depend on it having run first. lazyLoad sets up the banner and loads page 1.
 * Pull-to-refresh resets mPager to 1 and replaces the list, while load-more advances mPager and
 * appends, stepping back if that request fails. Tapping an article opens BrowseArticleActivity
 * with its id, and searching opens ShopListActivity only for a logged-in user.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.AddProductComparisonActivity
import ixledor.luftraveler.lxm.activity.BannerActivity
import ixledor.luftraveler.lxm.activity.BeautyMakeupArticleActivity
import ixledor.luftraveler.lxm.activity.BrandActivity
import ixledor.luftraveler.lxm.activity.BrowseArticleActivity
import ixledor.luftraveler.lxm.activity.HapPeiLaoFenXiActivity
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.ShopListActivity
import ixledor.luftraveler.lxm.adapter.BannerImageAdapter
import ixledor.luftraveler.lxm.adapter.HomeAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.model.MeiZhuangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.UmClick
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class HomeFragment : BaseFragment() {
    companion object {
        /**
         * Returns a new fragment with an empty Bundle; the title is kept only in mTitle and is not
         * written into that Bundle.
         */
        fun setArguments(title: String): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle()
                mTitle = title
            }
        }
    }

    private var mTitle: String? = null


    /**
     * Drawable ids passed to BannerImageAdapter, shown in this list order.
     */
    private val bannerImageIds = listOf<Int>(R.mipmap.banner3, R.mipmap.banner1, R.mipmap.banner_4)
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * One-based page number sent to getPagerArticle and shared by both refresh callbacks and the
     * error path of initData.
     */
    private var mPager = 1
    private lateinit var mAdapter: HomeAdapter

    private lateinit var mHeaderView: View
    private lateinit var mBannerView: Banner<Int, BannerImageAdapter>
    override fun initView() {
        // Keeps the soft keyboard hidden when the screen appears, even though the header holds a
        // text field.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        (view?.findViewById<View>(R.id.title) as TextView).text="首页"
        // Inflated with no parent because the adapter, not the fragment layout, attaches it as the
        // list header.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_header, null)
        mBannerView = mHeaderView.findViewById<Banner<Int, BannerImageAdapter>>(R.id.banner)
        mSmartRefreshLayout = view?.findViewById<View>(R.id.dataSm) as SmartRefreshLayout
        mRecyclerView = view?.findViewById<View>(R.id.dataRv) as RecyclerView
        // Two articles per row.
        mRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        mAdapter = HomeAdapter()
        mAdapter.setHeaderView(mHeaderView)
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        mRecyclerView.adapter = mAdapter
        //数据为空时Header与空布局同时显示
        mAdapter.headerWithEmptyEnable = true
        mAdapter.animationEnable = true
        initOnClick()
    }

    private fun initOnClick() {
        // Each shortcut logs a click event with its own number and then starts its screen; homePc
        // and more open the same BeautyMakeupArticleActivity but log different numbers.
        mHeaderView.findViewById<TextView>(R.id.homeBind).setOnClickListener {
            context?.let { ctx -> UmClick.onEvent(ctx,7) }
            startActivity(Intent(context, BrandActivity::class.java))
        }

        mHeaderView.findViewById<TextView>(R.id.homeDuiBi).setOnClickListener {
            context?.let { ctx -> UmClick.onEvent(ctx,8) }
            startActivity(Intent(context, AddProductComparisonActivity::class.java))
        }

        mHeaderView.findViewById<TextView>(R.id.homeFenXi).setOnClickListener {
            context?.let { ctx -> UmClick.onEvent(ctx,10) }

            startActivity(Intent(context, HapPeiLaoFenXiActivity::class.java))
        }

        mHeaderView.findViewById<TextView>(R.id.homePc).setOnClickListener {
            context?.let { ctx -> UmClick.onEvent(ctx,9) }
            startActivity(Intent(context, BeautyMakeupArticleActivity::class.java))
        }

        mHeaderView.findViewById<TextView>(R.id.more).setOnClickListener {
            context?.let { ctx -> UmClick.onEvent(ctx,11) }
            startActivity(Intent(context, BeautyMakeupArticleActivity::class.java))
        }

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarts from the first page, and initData(false) then replaces the list instead
                // of appending.
                mPager = 1
                initData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPager++
                initData(true)
            }
        })

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var intent = Intent(context, BrowseArticleActivity::class.java)
                // If the record is null, the safe call gives null and toString sends the text
                // "null" as the id extra.
                var record: MeiZhuangModel.Record? = mAdapter.data[position]
                intent.putExtra("id", record?.id.toString())
                startActivity(intent)
            }
        })

        mHeaderView.findViewById<TextView>(R.id.mEditText).setOnEditorActionListener(object:TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the Done action is handled, and only non-empty text is searched; empty text
                // shows a toast instead. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mHeaderView.findViewById<TextView>(R.id.mEditText).text.toString().length > 0){
                        // 已经登陆
                        if (AppHelper.isLogin()) {
                            val intent = Intent(context, ShopListActivity::class.java)
                            intent.putExtra("shopName", mHeaderView.findViewById<TextView>(R.id.mEditText).text.toString())
                            startActivity(intent)
                        } else {
                            startActivity(Intent(context, LoginActivity::class.java))
                        }
                    }else {
                        AppShowToast("请输入搜索内容!")
                    }
                }
                return false;
            }
        })
    }

    /**
     * Runs the banner setup before the first page request.
     */
    override fun lazyLoad() {
        initBanner()
        initData(false)
    }

    private fun initData(isLoad: Boolean) {
        // Requests page mPager with a page size of 20, sort key create_time and the string flag
        // "false".
        NetManger.mService.getPagerArticle(mPager, 20, "create_time", "false")
            .compose(RxSchedulers.ioToMain())
            .subscribe({ model ->
                mSmartRefreshLayout.finishRefresh()
                // finishRefresh runs on every success, including load-more, so the refresh state
                // is always cleared.
                hideLoading()
                // A short page marks the end of the data. For example, if page 3 returns 7
                // records, no more data is flagged and load-more stops, while a full 20 only
                // finishes the current load-more.
                if (model.data.records.size < 20) {
                    mSmartRefreshLayout.finishRefreshWithNoMoreData()
                } else {
                    mSmartRefreshLayout.finishLoadMore()
                }
                // Load-more appends after the existing items, and refresh or the first load
                // replaces them.
                if (isLoad) {
                    mAdapter.addData(model.data.records)
                } else {
                    mAdapter.setList(model.data.records)
                }
            }, {
                // Both the refresh and load-more animations are ended because either request may
                // be the one that failed.
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                hideLoading()
                // The failed page is asked for again on the next load-more.
                if (isLoad) mPager--
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    private fun initBanner() {
        mBannerView.run {
            setIndicator(CircleIndicator(context))
            // Rounds the banner corners with radius 20f and advances the slides every 5000 ms.
            setBannerRound(20f)
            setLoopTime(5000)
            setAdapter(BannerImageAdapter(bannerImageIds))
            //设置监听
            setOnBannerListener { data, position ->
                context?.let { ctx -> UmClick.onEvent(ctx,6) }
                // Inside run, context is the banner view's own context. Every slide, whatever its
                // position, opens the same BannerActivity.
                context.startActivity(Intent(context, BannerActivity::class.java))
            }
        }
    }
}
