/*
 * Shows a paged list of articles fetched through NetManger.mService, 20 per page ordered by
 * create_time, in a RecyclerView wrapped in a SmartRefreshLayout. The mPager field is the shared
 * page cursor: pull-to-refresh resets it to 1 and replaces the list, while load-more advances it
 * and appends. getData does the request, ends the refresh or load-more indicator and decides
 * whether more pages exist. Tapping a row opens BrowseArticleActivity with that article's id.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.BeautyMakeupArticleAdapter
import ixledor.luftraveler.lxm.base.BaseActivity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.model.MeiZhuangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers

import io.reactivex.functions.Consumer

class BeautyMakeupArticleActivity : BaseActivity(){
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mSmartRefreshLayout : SmartRefreshLayout
    /**
     * Created lazily on first use, which is the adapter wiring in initView.
     */
    private val mAdapter by lazy { BeautyMakeupArticleAdapter() }
    private var mPager = 1
    override fun initData() {
        showLoading()
        getData(false)
    }

    /**
     * Always requests page mPager, so callers must set mPager before calling; isLoad only chooses
     * between appending and replacing.
     */
    private fun getData(isLoad : Boolean){
        NetManger.mService.getPagerArticle(mPager,20,"create_time","false")
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : Consumer<MeiZhuangModel>{
                override fun accept(t: MeiZhuangModel?) {
                    // Called on every success, because a refresh indicator may be showing even
                    // when this response answers a load-more.
                    mSmartRefreshLayout.finishRefresh()
                    hideLoading()
                    // A page shorter than the page size means there is nothing more to load
                    if (t!!.data.records.size<20){
                        mSmartRefreshLayout.finishRefreshWithNoMoreData()
                    }else{
                        mSmartRefreshLayout.finishLoadMore()
                    }
                    // For example, page 1 then page 2 with 20 records each leaves 40 rows, whereas
                    // a refresh drops back to the first 20.
                    if (isLoad){
                        mAdapter.addData(t.data.records)
                    }else{
                        mAdapter.setList(t.data.records)
                    }
                }
            }, Consumer {
                // Both indicators are ended because the error path does not know which gesture
                // started the request.
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                hideLoading()
                // The failed page is asked for again on the next load-more.
                if (isLoad) mPager -= 1
            })
    }

    override fun layoutId()= R.layout.activity_beauty_makeup_article

    override fun initView() {
        setBar(findViewById(R.id.title),"美妆文章",findViewById(R.id.back),true)
        mSmartRefreshLayout = findViewById(R.id.slData)
        mRecyclerView = findViewById(R.id.rlData)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener
        {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset before the request so that getData fetches the first page again.
                mPager = 1
                getData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request: after page 1, the next load-more asks for page 2.
                mPager += 1
                getData(true)
            }

        })

        mAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(this@BeautyMakeupArticleActivity,BrowseArticleActivity::class.java)
                // The id is converted with toString and sent under the key "id".
                intent.putExtra("id",mAdapter.data.get(position)?.id.toString())
                startActivity(intent)
            }

        })
    }

}
