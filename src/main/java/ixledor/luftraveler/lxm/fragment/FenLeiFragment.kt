/*
 * Shows food categories as two linked lists: a vertical list of top-level category titles and a
 * three-column grid of the selected category's children. lazyLoad fetches the categories over the
 * network and fills both adapters, starting with the first category's children. mIndexPox holds
 * the selected title position: title clicks change it and swap the grid contents, and grid clicks
 * read it to build the extras for CategorizedGoodsActivity.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.CategorizedGoodsActivity
import ixledor.luftraveler.lxm.adapter.FenLeiContentAdapter
import ixledor.luftraveler.lxm.adapter.FenLeiTitleAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.FeiLeiModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.MultipleStatusView

import io.reactivex.functions.Consumer

/**
 * desc   :食品分类的fragment
 */
class FenLeiFragment : BaseFragment() {
    private val mTitleAdapter by lazy { FenLeiTitleAdapter() }
    private val mContentAdapter by lazy { FenLeiContentAdapter() }
    private lateinit var mTitleRecyclerView: RecyclerView
    private lateinit var mContentRecyclerView: RecyclerView
     /**
      * Position of the selected title in mTitleAdapter.data; it starts at 0, matching the first
      * category that the grid shows after loading.
      */
     private var mIndexPox = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_feilei
    }

    override fun initView() {
        mLayoutStatusView = requireView().findViewById<View>(R.id.MultipleStatusView) as MultipleStatusView

        mTitleRecyclerView = requireView().findViewById(R.id.rvTitle)
        mContentRecyclerView = requireView().findViewById(R.id.rvContent)
        mTitleRecyclerView.layoutManager = LinearLayoutManager(activity, )
        mContentRecyclerView.layoutManager = GridLayoutManager(activity, 3)
        mTitleRecyclerView.adapter = mTitleAdapter
        mContentRecyclerView.adapter = mContentAdapter
        // The empty layout shows in the grid when the selected category's list is empty.
        mContentAdapter.setEmptyView(R.layout.multiple_view_empty)
        mTitleAdapter.setIndex(mIndexPox)
        // Example: clicking the title at position 2 sets mIndexPox to 2, passes it to the title
        // adapter and loads data[2].children into the grid.
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            mIndexPox = position
            mTitleAdapter.setIndex(mIndexPox)
            //            设置右侧的Item
            mContentAdapter.setList(mTitleAdapter.data[mIndexPox].children)
            context?.let { UmClick.onEvent(it,16) }
        }
        mContentAdapter.setOnItemClickListener { _, _, position ->
            context?.let { UmClick.onEvent(it,17) }
            // firstId comes from the selected title, while secondId and firstName both come from
            // the grid item at the clicked position.
            val intent = Intent(requireContext(), CategorizedGoodsActivity::class.java)
            intent.putExtra("firstId", mTitleAdapter.data[mIndexPox].id)
            intent.putExtra("secondId", mContentAdapter.data[position].id)
            intent.putExtra("firstName", mContentAdapter.data[position].name)

            context?.startActivity(intent)
        }

    }


    override fun lazyLoad() {
        getTitleData()
    }

    private fun getTitleData() {
        mLayoutStatusView?.showLoading()
        // A response code other than 200 and an error from the stream both end in the error view;
        // only a 200 with non-empty data shows content.
        NetManger.mService.getFenLei()
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : Consumer<FeiLeiModel> {
                override fun accept(model: FeiLeiModel) {
                    if (model.code == 200) {
                        if (model.data == null || model.data.isEmpty()) {
                            mLayoutStatusView?.showEmpty()
                        } else {
                            // Example: 7 categories give subList(0, 4), so the first four show; 2
                            // categories give subList(0, 2), so both show. The non-empty check
                            // above guarantees that data[0] exists for the grid.
                            mLayoutStatusView?.showContent()
                            // at most the first four categories
                            mTitleAdapter.setList(model.data.subList(0, minOf(4, model.data.size)))
                            //                    设置右侧的Item
                            mContentAdapter.setList(mTitleAdapter.data[0].children)
                        }
                    } else {
                        mLayoutStatusView?.showError()
                    }
                }
            }, Consumer { mLayoutStatusView?.showError() })
    }

}
