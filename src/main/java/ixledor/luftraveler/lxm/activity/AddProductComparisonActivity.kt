/*
 * Lists products from getProductDec so the user can tick two and compare them. initView builds the
 * adapter around a city-name map, and initData then fills the shared mList and hands it to the
 * adapter. The compare button reads the checked flags back from the adapter's data and opens the
 * comparison screen only when exactly two are ticked. The add button opens BrandActivity.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.AddProductComparisonAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.model.ChanPinList
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import io.reactivex.functions.Consumer

class AddProductComparisonActivity : BaseActivity() {
    /**
     * Holds every non-null product from the last getProductDec response and is the list given to
     * the adapter.
     */
    private var mList: MutableList<ChanPinList.DataBean> = mutableListOf()
    /**
     * Rebuilt from scratch on each tap of the compare button.
     */
    private var mIdsList: MutableList<String> = mutableListOf()
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapterAdd: AddProductComparisonAdapter
    private lateinit var mDuiBiTextView: TextView

    /**
     * Returns the map at once, still empty, and the byCity response fills it later on the main
     * thread as id string to nameCn. So the adapter sees names only after that response arrives,
     * and a failed request leaves the map empty.
     */
    private fun getCity(): MutableMap<String, String> {
        val cityNames: MutableMap<String, String> = mutableMapOf()
        NetManger.mService.byCity()
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer { t ->
                t.data.forEach {
                    cityNames[it.id.toString()] = it.nameCn
                }
            }, Consumer {})
        return cityNames
    }

    override fun onResume() {
        super.onResume()
        mList.clear()
    }

    override fun initData() {
        showLoading()
        NetManger.mService.getProductDec()
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer { t ->
                hideLoading()
                // Null entries in the response are skipped, so the adapter never receives a null
                // item.
                for (dataBean in t.data) {
                    dataBean?.let {
                        mList.add(it)
                    }
                }
                mAdapterAdd.setList(mList)
            }, Consumer { t ->
                hideLoading()
            })
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "产品对比", findViewById(R.id.back), true)
        mRecyclerView = bindId(R.id.dataRv)
        mDuiBiTextView = bindId(R.id.tvDuiBi)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapterAdd = AddProductComparisonAdapter(getCity())
        mRecyclerView.adapter = mAdapterAdd
        mAdapterAdd.setEmptyView(R.layout.multiple_view_empty)
        mDuiBiTextView.setOnClickListener {
            mIdsList.clear()
            mAdapterAdd.data.forEach {
                if (it.isCheck == true) {
                    // The id goes through toInt before toString, so the id passed on is a plain
                    // integer string.
                    mIdsList.add(it.id.toInt().toString())
                }
            }
            when {
                mIdsList.size > 2 -> {
                    AppShowToast("最多只能对比2个产品")
                }
                mIdsList.size < 2 -> {
                    AppShowToast("请选择2个产品对比")
                }
                else -> {
                    startTheTwoContrastActivity(this, mIdsList[0], mIdsList[1])
                }
            }

        }
        bindId<TextView>(R.id.add).setOnClickListener {
            startActivity(Intent(this, BrandActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.add_activity_product_comparison
    }

}
