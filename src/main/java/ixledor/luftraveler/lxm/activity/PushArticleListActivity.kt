/*
 * Shows the signed-in list of articles from getArticleList, 20 per page sorted by create_time,
 * with pull-to-refresh and load-more through SmartRefreshLayout. The page counter mPager is set by
 * the caller before each getData call, and getData then either replaces the adapter's list or
 * appends to it. Tapping a row opens the article viewer. Its edit and delete buttons open the
 * editor or a confirm dialog, and the dialog deletes through the service and reloads page one. A
 * floating button opens the publish screen and is hidden while the list is moving.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.BeautyMakeupArticleListAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.IsDelWenZhangDialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.model.UpDelWenZhangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.visibility
import io.reactivex.functions.Consumer

class PushArticleListActivity : BaseActivity() {
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mPushArticleFab:FloatingActionButton

    private val mAdapter: BeautyMakeupArticleListAdapter by lazy {
        BeautyMakeupArticleListAdapter()
    }
    /**
     * One-based page number sent to getArticleList. It is reset to 1 for fresh fetches, raised
     * before a load-more and lowered again when that load-more fails.
     */
    private var mPager: Int = 1
    /**
     * Runs again each time this screen comes back into view, including after the publish and edit
     * screens started below, so the list is fetched again from the first page.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        mPager = 1
        getData(false)
    }

    /**
     * isLoad true appends the returned records and false replaces the whole list. For example,
     * loading page 2 after a full page 1 leaves 40 rows.
     */
    fun getData(isLoad: Boolean) {
        NetManger.mService.getArticleList(mPager, 20, "create_time", "false")
            .compose(RxSchedulers.ioToMain()).subscribe(Consumer {
                // finishRefresh is called on every success, whichever gesture started the request.
                mSmartRefreshLayout.finishRefresh()
                hideLoading()
                // A page shorter than the requested 20 is taken as the last one, so 7 records on
                // page 3 ends paging. A page of exactly 20 keeps load-more enabled, so the next
                // request may return 0 records and only then end paging.
                if (it.data.records.size<20){
                    mSmartRefreshLayout.finishRefreshWithNoMoreData()
                }else{
                    mSmartRefreshLayout.finishLoadMore()
                }
                if (isLoad) {
                    mAdapter.addData(it.data.records)
                } else {
                    mAdapter.setList(it.data.records)
                }
            }, Consumer {
                // Both indicators are stopped whatever isLoad was, so neither spinner stays on
                // after an error.
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                hideLoading()
                // The failed page is asked for again on the next load-more.
                if (isLoad) mPager--
            })
    }
    override fun layoutId() = R.layout.activity_article_list
    override fun initView() {
        setBar(bindId(R.id.title),"发布文章",bindId(R.id.back),true)
        mSmartRefreshLayout = bindId(R.id.dataSm)
        mRecyclerView = bindId(R.id.dataRv)
        mPushArticleFab = bindId(R.id.pushArticle)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // This layout is shown by the adapter whenever it holds no rows, for example after a first
        // page with no records.
        mAdapter.setEmptyView(R.layout.multiple_view_empty_go_active)

        // The button is gone during both finger drags and flings and comes back only when
        // scrolling settles to idle.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        //拖动中
                        gone(mPushArticleFab)
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        //当前状态为停止滑动
                        visibility(mPushArticleFab)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        //惯性滑动
                        gone(mPushArticleFab)
                    }
                }
            }
        })


        // After the publish screen closes, onResume reloads page one, so a newly published article
        // appears.
        mPushArticleFab.setOnClickListener {
            UmClick.onEvent(this,24)
            startActivity(Intent(this,PushArticleActivity::class.java))
        }

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPager = 1
                getData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The counter is raised before the fetch so getData asks for the next page. The
                // error path in getData undoes this.
                mPager++
                getData(true)
            }

        })

        // Only views registered here reach the child click listener below.
        mAdapter.addChildClickViewIds(R.id.tvBianj,R.id.del)

        mAdapter.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(
                    this@PushArticleListActivity,
                    BrowseArticleActivity::class.java
                )
                // The article id is passed as a String extra under "id".
                intent.putExtra("id", mAdapter.data[position]?.id.toString())
                startActivity(intent)
            }

        })

        mAdapter.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when(view.id){
                    R.id.tvBianj->{
                        UmClick.onEvent(this@PushArticleListActivity,22)
                        val intent = Intent(this@PushArticleListActivity,PushArticle2Activity::class.java)
                        intent.putExtra("id",mAdapter.data[position]?.id.toString())
                        startActivity(intent)
                    }
                    R.id.del->{
                        // The list is emptied first so each request carries only the id of the row
                        // confirmed in this dialog.
                        mIdsList.clear()
                        UmClick.onEvent(this@PushArticleListActivity,23)
                        val dialog = IsDelWenZhangDialog(this@PushArticleListActivity)
                        // The position is handed to the dialog and comes back in onClick, where it
                        // indexes the adapter's data.
                        dialog.setContent("是否删除此篇文章?",position).show()
                        dialog.setOnClickInterface(object:IsDelWenZhangDialog.IOnClickInterface{
                            override fun onClick(position: Int) {
                                mAdapter.data[position]?.let { mIdsList.add(it.id) }
                                // The collected ids are sent as an IntArray inside
                                // UpDelWenZhangModel.
                                NetManger.mService.delWenZ(UpDelWenZhangModel(mIdsList.toIntArray()))
                                    .compose(RxSchedulers.ioToMain()).subscribe(Consumer {
                                        // Fetches the first page again, replacing the list.
                                        mPager = 1
                                        getData(false)
                                    },Consumer{
                                        // On failure the error text is shown only when the
                                        // throwable has a message, and the list is left unchanged.
                                        it.message?.let { msg -> AppShowToast(msg) }
                                    })
                            }
                        })
                    }
                }
            }

        })

    }
    /**
     * Ids for the delete request, filled one row at a time in the delete dialog callback.
     */
    var mIdsList:MutableList<Int> = mutableListOf<Int>()

    override fun initData() {
    }
}
