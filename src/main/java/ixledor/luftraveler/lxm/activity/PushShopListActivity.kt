/*
 * Shows a list of added products: initData fills the adapter with four hard-coded TestBean
 * entries, and initView binds the RecyclerView and wires up the floating button and each row's
 * edit and delete buttons. Edit and the floating button both report an event through UmClick and
 * then open PushShopActivity. Delete opens a confirmation dialog whose callback removes the row
 * from the adapter by position. The floating button hides while the list is being dragged or is
 * settling, and shows again when scrolling stops.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.PushShopListAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.IsDelWenZhangDialog

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drarelix.commontres.model.TestBean
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.visibility

/**
 * 添加的产品(商品列表)
 */
class PushShopListActivity : BaseActivity() {
    /**
     * Lazy, so the adapter is built on first use; it holds the rows that the delete dialog later
     * removes.
     */
    private val mAdapter: PushShopListAdapter by lazy { PushShopListAdapter() }

    /**
     * Built lazily on the first delete tap, when the activity already exists as a context. Its
     * click callback receives the position passed to setContent and removes that row from the
     * adapter.
     */
    private val mDelDialog: IsDelWenZhangDialog by lazy {
        IsDelWenZhangDialog(this).apply {
            setOnClickInterface(object : IsDelWenZhangDialog.IOnClickInterface {
                override fun onClick(position: Int) = mAdapter.removeAt(position)
            })
        }
    }

    override fun layoutId() = R.layout.activity_pushshop_list

    /**
     * Sample rows that initData hands to the adapter.
     */
    private val mList = arrayListOf<TestBean>()
    private var mUrls =
        "https://pic1.zhimg.com/v2-9e628ee4c3cf21e1d63db76fd8ae2413_r.jpg?source=1940ef5c"
    /**
     * Builds four sample TestBean entries in order, the first three sharing mUrls. The whole list
     * goes to the adapter once, at the end.
     */
    override fun initData() {
        //模拟数据
        var bean = TestBean(
            mUrls,
            "山有灵而万物生，水有气而澈见底，我有心而近自然,水有气而澈见底" +
                    "水有气而澈见底水有气而澈见底水有气而澈见底水有气而澈见底水有气而澈见底" +
                    "水有气而澈见底水有气而澈见底水有气而澈见底水有气而澈见底", "null"
        )
        mList.add(bean)

        bean = TestBean(
            mUrls,
            "天气很好 虽然春天还没过完 但已经看到夏天的感觉了",
            "乡间道路两边那一大块一大块的麦田，" +
                    "持着季节的画笔，为自己打上生机勃勃的绿色，他脚下的土地，" +
                    "像个静默的诗人，悄然酝酿着内心的情愫。"
        )
        mList.add(bean)

        bean = TestBean(
            mUrls,
            "微笑的眼睛才能看见美丽的风景 简单的心境才能拥有快乐的心情",
            "mContent"
        )
        mList.add(bean)

        bean = TestBean(
            "https://pic4.zhimg.com/v2-4fc5399c5d5241a1c9c02ab3c9c1186e_r.jpg?source=1940ef5c",
            "晚风踩着云朵月亮贩卖寂寞 而你来自万顷银河 是我翘首以盼的快乐",
            "mContent"
        )
        mList.add(bean)
        mAdapter.setList(mList)
    }

    override fun initView() {
        setBar(
            findViewById(R.id.title), "添加的产品", findViewById(R.id.back),
            true
        )


        mSmartRefreshLayout = findViewById(R.id.dataSm)
        mRecyclerView = findViewById(R.id.dataRv)
        mPushArticleFab = findViewById(R.id.pushArticle)
        // A linear layout manager must be set before the adapter's rows can be laid out.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // The adapter shows this layout when it has no rows, for example after every sample row
        // has been deleted.
        mAdapter.setEmptyView(R.layout.multiple_view_empty)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // DRAGGING and SETTLING both hide the button, so it stays hidden through a touch
                // drag and the fling that follows. It comes back only at IDLE.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> mPushArticleFab.visibility()
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> mPushArticleFab.gone()
                }
            }
        })

        mPushArticleFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UmClick.onEvent(this@PushShopListActivity, 31)
                startActivity(Intent(this@PushShopListActivity, PushShopActivity::class.java))

            }
        })

        // 注册点击事件
        mAdapter.addChildClickViewIds(R.id.tvBianj, R.id.del)
        // Only the two ids registered just above reach this listener. Position is the adapter
        // position of the row whose child view was tapped.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Edit opens PushShopActivity with no extras, so the tapped row's data is not
                // passed along.
                R.id.tvBianj -> {
                    UmClick.onEvent(this@PushShopListActivity, 29)
                    startActivity(Intent(this@PushShopListActivity, PushShopActivity::class.java))
                }
                R.id.del -> {
                    UmClick.onEvent(this@PushShopListActivity, 30)
                    // The position goes to the dialog so its confirm callback knows which row to
                    // remove. Nothing is removed until the dialog reports a click.
                    mDelDialog.setContent("确定删除此商品吗?", position).show()
                }
            }
        }
    }

    /**
     * These three views are assigned in initView, and reading any of them before that throws.
     */
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mPushArticleFab: FloatingActionButton

}
