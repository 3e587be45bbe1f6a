/*
 * Shows a list of brands fetched from the network, with a side index bar for jumping through it;
 * tapping a brand opens CategorizedGoodsActivity. initData turns each fetched brand into a
 * PeiLaoBean holding its English name and its id as a string. It fills and sorts mDataList on a
 * background thread, then hands the list to the adapter on the UI thread. The side bar scrolls to
 * the first adapter item whose pinYin starts with the touched letter. The item click passes that
 * item's id as the "productId" extra.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.BrandAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.model.PeiLaoBean
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.view.SideBar
import java.util.Locale
import kotlin.concurrent.thread

class BrandActivity : BaseActivity() {
    var mAdapter: BrandAdapter? = null
    var mDataList: MutableList<PeiLaoBean> = ArrayList()

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mIndexSideBar: SideBar

    override fun initData() {
        // mLayoutStatusView is assigned in initView, so the loading state only appears if initView
        // has already run.
        mLayoutStatusView?.showLoading()
        NetManger.mService.getBrand()
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                // A non-200 code, empty data and a network error all end in showContent, so the
                // loading state never stays on screen.
                if (it.code == 200) {
                    if (!it.data.isNullOrEmpty()) {
                        mDataList.clear()
                        // Building and sorting happen off the main thread; only setList and the
                        // status change go back through runOnUiThread.
                        thread {
                            it.data.forEach {
                                // The numeric id is stored as a string, for example 42 becomes
                                // "42".
                                val bean = PeiLaoBean(it.nameEn, it.id.toString(), null)
                                mDataList.add(bean)
                            }
                            // The order comes from PeiLaoBean's own comparison.
                            mDataList.sort()

                            runOnUiThread {
                                mAdapter?.setList(mDataList)
                                mLayoutStatusView
                                    ?.showContent()
                            }
                        }
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                } else {
                    mLayoutStatusView
                        ?.showContent()
                }

            }, {
                mLayoutStatusView
                    ?.showContent()
            })
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "品牌", findViewById(R.id.back), true)
        mRecyclerView = findViewById(R.id.indexRv)
        mIndexSideBar = findViewById(R.id.indexSide)
        mLayoutStatusView = findViewById(R.id.MultipleStatusView)
        //列表
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        //适配器
        mAdapter = BrandAdapter()
        mRecyclerView.adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.multiple_view_empty)
        mIndexSideBar.setOnIndexChangeListener {
            // This is a linear scan that stops at the first match. For example, touching "B"
            // matches the first item whose pinYin begins with "b" or "B".
            for (i in 0 until mAdapter!!.data.size) {
                if (it == mAdapter!!.data[i].pinYin.substring(0, 1)
                        .uppercase(Locale.ROOT)
                ) {
                    // An offset of 0 places the matched item at the top of the list, not merely
                    // somewhere in view.
                    mRecyclerView.scrollToPosition(i)
                    (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        i,
                        0
                    )
                    break
                }
            }
        }

        mAdapter?.setOnItemClickListener { _, _, position ->
            //去分类商品页
            val intent = Intent(this, CategorizedGoodsActivity::class.java)
            val id = mAdapter?.data?.get(position)?.id
            intent.putExtra("productId", id)
            startActivity(intent)
        }
    }


    override fun layoutId(): Int = R.layout.activity_brand

}
