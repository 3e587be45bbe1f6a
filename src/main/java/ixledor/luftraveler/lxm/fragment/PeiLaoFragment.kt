/*
 * Shows a letter-indexed list of ingredients loaded from the network. Tapping an item opens a
 * goods screen for that item's English name. initView binds the views, adapter and listeners
 * first; lazyLoad then requests the data and switches between loading, empty, error and content
 * states. The list is built and sorted on a worker thread into mDataList, then handed to the
 * adapter on the UI thread.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.CategorizedGoodsActivity
import ixledor.luftraveler.lxm.adapter.PeiLaoListAdapter
import ixledor.luftraveler.lxm.base.BaseFragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.model.BrandModel
import com.drarelix.commontres.model.PeiLaoBean
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.view.MultipleStatusView
import com.drarelix.commontres.view.SideBar
import io.reactivex.functions.Consumer
import java.util.Locale
import kotlin.concurrent.thread

class PeiLaoFragment : BaseFragment() {

    var mAdapter: PeiLaoListAdapter? = null
    private var mTitle: String? = null
    /**
     * Filled by the worker thread in lazyLoad and then passed to the adapter with setList; entries
     * are appended, not replaced.
     */
    var mDataList: MutableList<PeiLaoBean> = ArrayList()
    private var mRecyclerView: RecyclerView? = null
    private var mIndexSideBar: SideBar? = null

    override fun initView() {
        // Each cast throws if the view is missing or an id is absent from the layout, so initView
        // must run after the layout is inflated.
        val tv_title = view?.findViewById<View>(R.id.title) as TextView
        tv_title.text = "产品配料"
        mLayoutStatusView = view?.findViewById<View>(R.id.MultipleStatusView) as MultipleStatusView
        mRecyclerView = view?.findViewById<View>(R.id.indexRv) as RecyclerView
        mIndexSideBar = view?.findViewById<View>(R.id.indexSide) as SideBar
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mAdapter = PeiLaoListAdapter()
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.multiple_view_empty)
        // Jump to the first entry whose pinyin starts with the selected index letter
        mIndexSideBar?.onIndexChangeListener = object : SideBar.OnIndexChangeListener {
            override fun OnIndexChange(s: String?) {
                // Linear scan that stops at the first match, so on the sorted list it lands on the
                // top of that letter's group; e.g. with pinYin "anjisuan", "baitang", "bohe" and s
                // = "B", it stops at index 1.
                for (i in 0 until mAdapter!!.data.size) {
                    val pinYin = mAdapter!!.data[i].pinYin
                    // Each entry needs a non-null, non-empty pinYin, because the first character
                    // is taken unchecked.
                    val firstChar = pinYin!!.substring(0, 1)
                        .uppercase(Locale.ROOT)
                    if (s == firstChar) {
                        mRecyclerView!!.scrollToPosition(i)
                        val mLayoutManager =
                            mRecyclerView!!.layoutManager as LinearLayoutManager
                        // An offset of 0 pins the matched item to the top edge, whereas
                        // scrollToPosition alone only brings it into view.
                        mLayoutManager.scrollToPositionWithOffset(i, 0)
                        break
                    }
                }
            }

        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, CategorizedGoodsActivity::class.java)
            // The "peiliao" extra carries the tapped item's English name, which may be null.
            intent.putExtra("peiliao", mAdapter?.data?.get(position)?.nameen)
            startActivity(intent)
        }

    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // Both outcomes end in a status change: the first Consumer handles a response, and the
        // second shows the error view on any stream error.
        NetManger.mService.getPeiLiao("1", "2000").compose(RxSchedulers.ioToMain())
            .subscribe(object : Consumer<BrandModel> {

                override fun accept(t: BrandModel) {
                    // A code other than 200 shows the error view; a null or empty data list shows
                    // the empty view.
                    if (t.code == 200) {
                        if (t.data == null || t.data.isEmpty()) {
                            mLayoutStatusView?.showEmpty()
                        } else {
                            // Building and sorting the list run off the main thread, and the adapter
                            // update and status switch are posted back to the UI thread, while the
                            // fragment still has its activity.
                            thread {
                                for (item in t.data) {
                                    // Items whose Chinese name is null, empty or only whitespace
                                    // are skipped. The id becomes a string through concatenation.
                                    if (!item.nameCn.isNullOrBlank()) {
                                        if (!item.nameCn.isNullOrEmpty()) {
                                            mDataList.add(
                                                PeiLaoBean(
                                                    item.nameCn,
                                                    "" + item.id,
                                                    item.nameEn
                                                )
                                            )
                                        }
                                    }
                                }
                                // This needs PeiLaoBean to be Comparable, and the side-bar lookup
                                // depends on the order it gives.
                                mDataList.sort()
                                // If the fragment has lost its activity, the adapter update and
                                // status switch are dropped.
                                activity?.runOnUiThread {
                                    mAdapter?.setList(mDataList)
                                    mLayoutStatusView?.showContent()
                                }

                            }

                        }
                    } else {
                        mLayoutStatusView?.showError()
                    }
                }
            }, Consumer { mLayoutStatusView?.showError() })
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_peiliao
    }

    companion object {
        /**
         * The title is kept only in mTitle, and the attached bundle stays empty.
         */
        fun setArguments(title: String): PeiLaoFragment {
            val fragment = PeiLaoFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

}
