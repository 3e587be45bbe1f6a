/*
 * Lists country area codes read from a string-array resource, sorted, and returns the chosen code
 * before closing. initData fills mList and hands it to the adapter. The click handler and the
 * SideBar listener both index the adapter's data, so positions follow the sorted order. Picking a
 * row posts its countryCode on the bus under "CHOOSE_AREA".
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.ChooseAreaAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.model.ChooseAreaCodeBean
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.view.SideBar
import java.util.Locale

class ChooseAreaActivity : BaseActivity() {

    private var mList: MutableList<ChooseAreaCodeBean> = mutableListOf()
    private val mAdapter: ChooseAreaAdapter by lazy {
        ChooseAreaAdapter()
    }

    override fun initData() {
        val array = resources.getStringArray(R.array.country_area_data)
        array.forEach {
            // Each entry must hold at least two comma-separated fields, or fields[1] throws; fields
            // past the second are ignored.
            val fields = it.trim().split(",")
            mList.add(ChooseAreaCodeBean(fields[0], fields[1]))
        }
        // The sort uses ChooseAreaCodeBean's own ordering, and the side bar jumps to the first
        // match in this order.
        mList.sort()
        mAdapter.setList(mList)
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "选择区号", findViewById(R.id.back), true)
        val mRecyclerView = findViewById<RecyclerView>(R.id.indexRv)
        val mIndexSideBar = findViewById<SideBar>(R.id.indexSide)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            SendBus.sendBus("CHOOSE_AREA", mAdapter.data[position].countryCode)
            finish()
        }
        mIndexSideBar.setOnIndexChangeListener(object : SideBar.OnIndexChangeListener {
            override fun OnIndexChange(s: String) {
                // A linear scan stops at the first entry whose pinYin initial, upper-cased, equals
                // the letter. For example, pinYin "brazil" gives "b", then "B", which matches s =
                // "B". If no entry matches, the list does not move.
                for (i in 0 until mAdapter.data.size) {
                    // substring(0, 1) throws on an entry whose pinYin is empty.
                    val substring = mAdapter.data[i].pinYin.substring(0, 1)
                    val capitalized = substring.uppercase(Locale.ROOT)
                    if (s == capitalized) {
                        mRecyclerView.scrollToPosition(i)
                        val lm = mRecyclerView.layoutManager as LinearLayoutManager
                        // The offset of 0 puts the matched item at the top of the list, not just
                        // somewhere on screen.
                        lm.scrollToPositionWithOffset(i, 0)
                        break
                    }
                }
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_choose_area
    }

}
