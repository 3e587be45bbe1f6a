/*
 * Shows a paged, filterable product list, with a side drawer for brand, ingredient-count and
 * ingredient-tag filters. Every filter, sort, search and paging action writes its value into a
 * field, resets the page where needed and calls the presenter's getData with the full field set.
 * The presenter answers through getListData or onFail, and onBrandData fills the tag grids.
 * getListData fills the product adapter and rebuilds the brand grid from the brand ids found in
 * the returned products. Text search goes through a Handler, so only the last Done press within
 * 300 ms sends a request.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.CollectionShopAdapter
import ixledor.luftraveler.lxm.adapter.LayoutBindAdapter
import ixledor.luftraveler.lxm.adapter.LayoutBindAdapter2
import ixledor.luftraveler.lxm.adapter.LayoutBindAdapter3
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.mvp.contract.CategorizedGoodsContract
import ixledor.luftraveler.lxm.mvp.presenter.CategorizedGoodsPresenter

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drarelix.commontres.model.BindBean
import com.drarelix.commontres.model.BrandModel2
import com.drarelix.commontres.model.CategorizedGoodModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.SaveMapUtils
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.loadImage
import com.drarelix.commontres.util.visibility

/**
 * Acts as the presenter's View; the presenter is bound in initView through init(this) and released
 * in onDestroy through close().
 */
class CategorizedGoodsActivity : BaseActivity(), CategorizedGoodsContract.View {
    /**
     * Falls back to the default title when the intent, its extras or a String "firstName" extra is
     * missing.
     */
    private val mBarTitle: String by lazy { intent?.let { it.extras?.get("firstName") as? String ?: "商品列表" } ?: "商品列表" }
    private val mCategorizedGoodsPresenter: CategorizedGoodsPresenter by lazy { CategorizedGoodsPresenter() }
    private var mCountryId: String? = null //国家id
    private var mBigBrandId: String? = null //大品牌id
    private var mBrandId: String? = null //品牌id
    private var mFirstProductId: String? = null //一级产品id
    private var mSecondProductId: String? = null //二级产品id
    /**
     * Page number sent to the server, starting at 1; load-more raises it and every other request
     * sets it back to 1.
     */
    private var mCurrentSize = 1
    private var mPeiLiaoJson: String? = null
    /**
     * Page size, and also the end-of-data test: a load-more page with fewer items than this stops
     * further paging.
     */
    private val mPageSize = 20
    /**
     * Sort field is "id" by default or "componentCount"; mOrderType stays null for the default
     * sort and is "asc" or "desc" for the count sort.
     */
    private var mOrderFiled = "id"//排序字段
    private var mOrderType: String? = null //排序方式
    private var mTitle: String? = null//搜索关键字
    private var mComponentJsonTitle: String? = null//成分数量区间
    private var mBeneficialTitle: String? = null//有益
    private var mHarmfulnessTitle: String? = null//有害
    /**
     * Brands gathered from the loaded products, duplicates included; it is deduplicated only when
     * handed to mBindAdapter.
     */
    private var mBindList: MutableList<BrandModel2> = mutableListOf()
    private var mTextTime: TextView? = null
    private var mTextChang: TextView? = null
    private var mEditText: EditText? = null
    private var mRlChoose: RelativeLayout? = null//全部筛选
    private var mTextChangLL: RelativeLayout? = null//按成分数量排序
    private var mRecyclerView: RecyclerView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private lateinit var mAdapter: CollectionShopAdapter
    /**
     * Returns the map at once, before the request answers; entries keyed by city id arrive later
     * on the main thread, and a failed request leaves the map empty.
     */
    private fun getCity(): Map<String, String> {
        val mCityaMap: MutableMap<String, String> = mutableMapOf()
        NetManger.mService.byCity().compose(RxSchedulers.ioToMain())
                .subscribe({ t ->
                    t.data.forEach {
                        mCityaMap[it.id.toString()] = it.nameCn
                    }
                }, {})
        // The adapter holds this same map instance, so entries added after the response are
        // visible to later binds.
        return mCityaMap
    }

    override fun initData() {
        mCountryId = intent.getStringExtra("countryId")
        mBigBrandId = intent.getStringExtra("productId")
        // Brand filter starts as the brand passed in, so the drawer's reset can restore it.
        mBrandId = mBigBrandId
        mFirstProductId = intent.getStringExtra("firstId")
        mSecondProductId = intent.getStringExtra("secondId")
        mPeiLiaoJson = intent.getStringExtra("peiliao")
        showLoading()
        // First page request; isLoad is false so getListData replaces the list.
        mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, mCurrentSize, mPageSize, mFirstProductId,
                mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
    }

    override fun layoutId(): Int {
        return R.layout.activity_categorized_goods
    }

    override fun initView() {
        // Keeps the keyboard from opening for the search field when the screen appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        mCategorizedGoodsPresenter.init(this)
        setBar(bindId(R.id.title), mBarTitle, bindId(R.id.back), true)
        mRlChoose = bindId<RelativeLayout>(R.id.rlChoose)
        mDrawerLayout = bindId<DrawerLayout>(R.id.DrawerLayout)
        mDrawerLayoutContent = bindId<RelativeLayout>(R.id.DrawerLayoutContent)
        mSmartRefreshLayout = bindId<SmartRefreshLayout>(R.id.shopSm)
        mRecyclerView = bindId<RecyclerView>(R.id.shopRv)
        mTextTime = bindId<TextView>(R.id.mTextTime)
        mTextChang = bindId<TextView>(R.id.mTextChang)
        mEditText = bindId<EditText>(R.id.mEditText)
        mTextChangLL = bindId<RelativeLayout>(R.id.mTextChangll)
        // Binds the drawer views and attaches its adapters before setOnClick runs, because
        // setOnClick uses mAdapter and the drawer fields.
        initDrawerLayoutContentView()
        mRecyclerView!!.layoutManager = LinearLayoutManager(this)
        // mAdapter is created here, and setOnClick below registers its item listener, so this
        // order must stay.
        mAdapter = CollectionShopAdapter(getCity())
        mRecyclerView!!.adapter = mAdapter
        setOnClick()
        // Paging is disabled only when Utils.isVipTime returns this one status string; any other
        // value enables load-more.
        if (Utils.isVipTime(AppHelper.getUserTime) == "会员已过期") {
            mSmartRefreshLayout!!.setEnableLoadMore(false)
        } else {
            mSmartRefreshLayout!!.setEnableLoadMore(true)
        }
    }

    private fun setOnClick() {
        // Local flag captured by the count-sort listener: true means the next tap sorts ascending.
        // The time-sort tap does not reset it, so a later count-sort tap carries on the toggle
        // from where it was.
        var mIsOrder = true
        bindId<ImageView>(R.id.mTextChangIb).setImageResource(R.drawable.ic_normal_down)
        mTextTime!!.setOnClickListener {
            bindId<ImageView>(R.id.mTextChangIb).setImageResource(R.drawable.ic_normal_down)
            UmClick.onEvent(this, 34)
            // Going back to the default sort clears the direction and restarts at page 1.
            mOrderFiled = "id"
            mOrderType = null
            showLoading()
            mCurrentSize = 1
            mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, mCurrentSize, mPageSize, mFirstProductId,
                    mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
            mTextTime!!.setTextColor(asColor(R.color.color_FFF44355))
            mTextChang!!.setTextColor(asColor(R.color.color_black))
        }
        mTextChangLL!!.setOnClickListener {
            mOrderFiled = "componentCount"
            UmClick.onEvent(this, 35)
            mTextChang!!.setTextColor(asColor(R.color.color_FFF44355))
            mTextTime!!.setTextColor(asColor(R.color.color_black))
            // First tap gives "asc" with the up arrow, second "desc" with the down arrow, and so
            // on alternately.
            if (mIsOrder) {
                mIsOrder = false
                mOrderType = "asc"
                bindId<ImageView>(R.id.mTextChangIb).setImageResource(R.drawable.ic_normal_up)
            } else {
                mIsOrder = true
                mOrderType = "desc"
                bindId<ImageView>(R.id.mTextChangIb).setImageResource(R.drawable.ic_normal_down)
            }
            showLoading()
            mCurrentSize = 1
            mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, mCurrentSize, mPageSize, mFirstProductId,
                    mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
        }
        mRlChoose!!.setOnClickListener {
            UmClick.onEvent(this, 36)
            mTextChang!!.setTextColor(asColor(R.color.color_black))
            mTextTime!!.setTextColor(asColor(R.color.color_black))
            // Opening the drawer sends no request; filters apply only when mComplete is pressed.
            mDrawerLayout.openDrawer(mDrawerLayoutContent, true)
        }
        mSmartRefreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh keeps every filter and reloads page 1 with isLoad false.
                mCurrentSize = 1
                mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, mCurrentSize, mPageSize, mFirstProductId,
                        mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: after pages 1 and 2 this asks for page 3 with isLoad true, so the
                // results are appended; onFail steps the number back if it fails.
                mCurrentSize = mCurrentSize + 1
                mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, mCurrentSize, mPageSize, mFirstProductId,
                        mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, true,mPeiLiaoJson)
            }
        })
        mEditText!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UmClick.onEvent(this, 37)
                // Drops a search still waiting, so only the last Done press within the interval
                // gets sent.
                if (mHandler.hasMessages(mSearch)) mHandler.removeMessages(mSearch)
                showLoading()
                // Loading shows at once, but the request goes out only after the 300 ms delay.
                mHandler.sendEmptyMessageDelayed(mSearch, mSearchInterval.toLong())
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            false
        })
        mAdapter.setOnItemClickListener{ adapter,view,position ->
                val intent = Intent(this, ProductDetailsActivity::class.java)
                // Passes the tapped product's id to the details screen under "shopId".
                val bean: CategorizedGoodModel.DataBean.ListBean? = mAdapter.data[position]
                intent.putExtra("shopId", bean?.id.toString())
                startActivity(intent)
        }
    }

    /**
     * Message code for the delayed search, shared by the editor listener and mHandler.
     */
    private val mSearch = 1
    private val mSearchInterval = 300
    /**
     * The handler is built with no Looper argument, so it runs on the looper of the thread that
     * creates the activity. It reads the search text when the message fires, so text typed during
     * the delay is included.
     */
    private val mHandler: Handler =  object :Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == mSearch) {
                mTitle = mEditText!!.getText().toString()
                mCurrentSize = 1
                // Passes the literal 1 as the page, matching mCurrentSize just reset.
                mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, 1, mPageSize, mFirstProductId,
                        mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
            }

        }
    }


    /**
     * Presenter callback for both refresh and load-more; isLoad says whether the page is appended
     * or replaces the list.
     */
    override fun getListData(mDataBean: CategorizedGoodModel, isLoad: Boolean) {
        hideLoading()
        mSmartRefreshLayout!!.finishRefresh()
        // Set on every response, so an empty result shows the empty layout rather than a blank
        // list.
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        if (isLoad) {
            val data = mDataBean.data.list
            // Example with mPageSize 20: a page of 12 items ends paging, and a full page of 20
            // leaves load-more enabled.
            if (data == null || data.isEmpty() || data.size < mPageSize) {
                mSmartRefreshLayout!!.finishLoadMoreWithNoMoreData()
            } else {
                mSmartRefreshLayout!!.finishLoadMore()
            }
            mAdapter.addData(mDataBean.data.list.orEmpty())
        } else {
            // A replacing load also ends any pending load-more state on the refresh layout.
            mSmartRefreshLayout!!.finishLoadMore()
            mAdapter.setList(mDataBean.data.list)
        }
        setBrandAdapter(mDataBean.data.list.orEmpty(), isLoad)
    }

    /**
     * Rebuilds the brand grid from the current products, looking up each product's brand id in
     * SaveMapUtils' map.
     */
    private fun setBrandAdapter(list: List<CategorizedGoodModel.DataBean.ListBean>, isLoad: Boolean) {
        if (isLoad) {
            list.forEach {
                val brandId = it.brandId
                if (brandId != null) {
                    // Products whose brand id has no entry in the saved map add no brand.
                    val brand = SaveMapUtils.getMap()[brandId.toString()]
                    if (brand != null) {
                        mBindList.add(BrandModel2(brandId.toString(), brand))
                    }
                }
            }
            // On load-more, mBindList keeps growing across pages. delRepeat runs on the whole
            // accumulated list, which then replaces the adapter's brands.
            mBindAdapter.setList(Utils.delRepeat(mBindList))
        } else {
            // An empty result keeps the previous brands instead of clearing the grid.
            if (list.size != 0) mBindList.clear()
            list.forEach {
                val brandId = it.brandId
                if (brandId != null) {
                    val brand = SaveMapUtils.getMap()[brandId.toString()]
                    if (brand != null) {
                        mBindList.add(BrandModel2(brandId.toString(), brand))
                    }
                }
            }
            mBindAdapter.setList(Utils.delRepeat(mBindList))
        }

        //没有品牌时不显示
        if (mBindAdapter.data.size <= 0) {
            // The whole brand section hides when no brand is left after deduplication.
            gone(bindId<View>(R.id.brandrl))
        } else {
            visibility(bindId<View>(R.id.brandrl))
        }
        val mLayoutImgIsShow = bindId<ImageView>(R.id.LayoutImgIsDown)
        // The expand toggle appears only when there are more brands than the adapter's mMaxCount,
        // and the current collapsed state is applied again.
        if (mBindAdapter.data.size > mBindAdapter.mMaxCount) {
            visibility(mAllBind)
            visibility(mLayoutImgIsShow)
            mBindAdapter.setShowOnlyCount(mIsShowOnlyCount)
            loadImage(mLayoutImgIsShow, this, R.drawable.ic_normal_down)
        } else {
            gone(mAllBind)
            gone(mLayoutImgIsShow)
        }
        // Set again on every response; setOnClickListener replaces the old listener, so only one
        // is ever active.
        mAllBind.setOnClickListener {
            // Flips between showing only the first mMaxCount brands and showing all of them, with
            // the arrow image following the state.
            mIsShowOnlyCount = !mIsShowOnlyCount
            mBindAdapter.setShowOnlyCount(mIsShowOnlyCount)
            if (mIsShowOnlyCount) {
                loadImage(mLayoutImgIsShow, this, R.drawable.ic_normal_down)
            } else {
                loadImage(mLayoutImgIsShow, this, R.drawable.ic_normal_up)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCategorizedGoodsPresenter.close()
    }

    /**
     * Ends both refresh and load-more animations, since the failed request could have been either.
     */
    override fun onFail(mString: String) {
        hideLoading()
        mSmartRefreshLayout!!.finishRefresh()
        mSmartRefreshLayout!!.finishLoadMore()
        // Only load-more asks for a page past 1, so the failed page is asked for again next time.
        if (mCurrentSize > 1) mCurrentSize--
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
    }

    /**
     * Brand grid adapter, filled from product results in setBrandAdapter; its selected index
     * decides mBrandId.
     */
    private val mBindAdapter: LayoutBindAdapter by lazy { LayoutBindAdapter() }
    /**
     * Beneficial-tag grid; checked items become mBeneficialTitle.
     */
    private val mGoodAdapter: LayoutBindAdapter2 by lazy { LayoutBindAdapter2() }
    /**
     * Harmful-tag grid; checked items become mHarmfulnessTitle.
     */
    private val mBadAdapter: LayoutBindAdapter3 by lazy { LayoutBindAdapter3() }
    override fun onBrandData2(mModel: BrandModel2) {
    }

    /**
     * Fills both tag grids with fixed lists, all unchecked; mContentEn is the value later sent in
     * the filter.
     */
    override fun onBrandData() {
        val mGoodAdapterData: MutableList<BindBean> = mutableListOf()
        mGoodAdapterData.add(BindBean("抗衰老", "Anti-aging", false))
        mGoodAdapterData.add(BindBean("抗氧化剂", "Antioxidant", false))
        mGoodAdapterData.add(BindBean("补水", "Moisturising", false))
        mGoodAdapterData.add(BindBean("软化", "Softening", false))
        mGoodAdapterData.add(BindBean("舒缓", "Soothing", false))
        mGoodAdapterData.add(BindBean("愈合效果", "Healing Effect", false))
        mGoodAdapterData.add(BindBean("美白", "Whitening", false))
        mGoodAdapterData.add(BindBean("抗菌", "Antiseptic", false))
        mGoodAdapterData.add(BindBean("防紫外线", "UV Protection", false))
        mGoodAdapter.setList(mGoodAdapterData)

        val mBadAdapterData: MutableList<BindBean> = mutableListOf()
        mBadAdapterData.add(BindBean("酒类", "Alcohols", false))
        mBadAdapterData.add(BindBean("过敏原", "Allergens", false))
        mBadAdapterData.add(BindBean("马拉色氏菌喂养", "Malassezia Feeding", false))
        mBadAdapterData.add(BindBean("产生粉刺", "Comedogenic", false))
        mBadAdapterData.add(BindBean("麸质", "Gluten", false))
        mBadAdapterData.add(BindBean("硫酸盐", "Sulfates", false))
        mBadAdapterData.add(BindBean("聚乙二醇", "PEG", false))
        mBadAdapterData.add(BindBean("有机硅", "Silicones", false))
        mBadAdapterData.add(BindBean("香料", "Fragrances", false))
        mBadAdapter.setList(mBadAdapterData)
    }

    private var mReset: TextView? = null
    private var mComplete: TextView? = null
    private var mBindRecyclerView: RecyclerView? = null
    private var mGoodRecyclerView: RecyclerView? = null
    private var mSafeRecyclerView: RecyclerView? = null
    private var mLeftEditText: EditText? = null
    private var mRightEditText: EditText? = null
    private lateinit var mAllBind: TextView
    /**
     * True means the brand grid is collapsed to mMaxCount items; it keeps its value across
     * responses.
     */
    private var mIsShowOnlyCount = true
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerLayoutContent: RelativeLayout
    /**
     * Sets the drawer's three grids to three columns, wires their item clicks and asks the
     * presenter for brand data. Item clicks change only local selection; mComplete sends the
     * request and mReset clears the filters.
     */
    private fun initDrawerLayoutContentView() {
        mReset = bindId<TextView>(R.id.mReset)
        mComplete = bindId<TextView>(R.id.mComplete)
        mBindRecyclerView = bindId<RecyclerView>(R.id.mBindRecyclerView)
        mGoodRecyclerView = bindId<RecyclerView>(R.id.mGoodRecyclerView)
        mSafeRecyclerView = bindId<RecyclerView>(R.id.mSafeRecyclerView)
        mLeftEditText = bindId<EditText>(R.id.mLeftEditText)
        mRightEditText = bindId<EditText>(R.id.mRightEditText)
        mAllBind = bindId<TextView>(R.id.mAllBind)
        mBindRecyclerView!!.setLayoutManager(GridLayoutManager(this, 3))
        mGoodRecyclerView!!.setLayoutManager(GridLayoutManager(this, 3))
        mSafeRecyclerView!!.setLayoutManager(GridLayoutManager(this, 3))
        mBindRecyclerView!!.setAdapter(mBindAdapter)
        mGoodRecyclerView!!.setAdapter(mGoodAdapter)
        mSafeRecyclerView!!.setAdapter(mBadAdapter)

        mCategorizedGoodsPresenter.geBrandData()
        mBindAdapter.setOnItemClickListener(object: OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Selecting a brand only sets mBrandId and the highlight; the request waits for
                // mComplete.
                mBrandId = mBindAdapter.data.get(position).id
                mBindAdapter.setIndex(position)
            }

        })
        mGoodAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tags toggle on each tap, so any number of them can be checked at once.
                mGoodAdapter.data.get(position).isCheck = !mGoodAdapter.data.get(position).isCheck
                mGoodAdapter.notifyDataSetChanged()
            }

        })
        mBadAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mBadAdapter.data.get(position).isCheck = !mBadAdapter.data.get(position).isCheck
                mBadAdapter.notifyDataSetChanged()
            }

        })
        // Checks the count range, collects checked tags, closes the drawer and reloads page 1.
        mComplete!!.setOnClickListener(View.OnClickListener {
            // Cleared first, so a toast-and-return below leaves them empty until the next press
            // rebuilds them.
            mGoodListString.clear()
            mBadListString.clear()
            val left = mLeftEditText!!.text.toString()
            val right = mRightEditText!!.text.toString()
            // A range needs both ends; filling only one shows a toast and sends nothing.
            if (left.length > 0 && right.length == 0) {
                AppShowToast("请输入最大成分数量!")
                return@OnClickListener
            }
            if (right.length > 0 && left.length == 0) {
                AppShowToast("请输入最小成分数量!")
                return@OnClickListener
            }
            // Both empty leaves mComponentJsonTitle unchanged, so an earlier range still applies.
            if (left.length > 0 && right.length > 0) {
                val leftInt = Integer.parseInt(left)
                val rightInt = Integer.parseInt(right)
                // The maximum must be larger than the minimum: 5 and 30 give "5-30", while 30 and
                // 5 or 10 and 10 are rejected.
                if (rightInt <= leftInt) {
                    AppShowToast("请输入正确区间值!")
                    return@OnClickListener
                }
                mComponentJsonTitle = leftInt.toString() + "-" + rightInt.toString()
            }
            // The drawer closes only after the range check passes.
            mDrawerLayout.closeDrawer(mDrawerLayoutContent, true)
            for (bean in mGoodAdapter.data) {
                if (bean.isCheck) {
                    mGoodListString.add(bean.mContentEn)
                }
            }
            for (bean in mBadAdapter.data) {
                if (bean.isCheck) {
                    mBadListString.add(bean.mContentEn)
                }
            }
            // Example: checking "Gluten" and "PEG" gives "Gluten,PEG"; with nothing checked the
            // title becomes null.
            val harmfulness = joinWithCommas(mBadListString)
            mHarmfulnessTitle = if (harmfulness.length > 0) harmfulness else null
            val beneficial = joinWithCommas(mGoodListString)
            mBeneficialTitle = if (beneficial.length > 0) beneficial else null
            //发起请求
            showLoading()
            // Filter results always start from page 1 and replace the list.
            mCurrentSize = 1
            mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, 1, mPageSize, mFirstProductId,
                    mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
        })
        // Clears every drawer filter, restores the entry brand, resets the range fields and
        // reloads page 1. The checked flags on the tag items are left as they are.
        mReset!!.setOnClickListener {
            mDrawerLayout.closeDrawer(mDrawerLayoutContent, true)
            // Goes back to the brand passed in through the intent, or to no brand filter when that
            // was missing or empty.
            mBrandId = if (TextUtils.isEmpty(mBigBrandId)) null else mBigBrandId
            mComponentJsonTitle = null
            mHarmfulnessTitle = null
            mBeneficialTitle = null
            mBadListString.clear()
            mGoodListString.clear()
            // Empty fields with hints "0" and "9999"; the hints are not sent as a range.
            mLeftEditText!!.setText("")
            mLeftEditText!!.setHint("0")
            mRightEditText!!.setHint("9999")
            mRightEditText!!.setText("")
            mCategorizedGoodsPresenter.geBrandData()
            // An index of -1 clears the brand highlight set by setIndex(position).
            mBindAdapter.setIndex(-1)
            //发起请求
            showLoading()
            mCurrentSize = 1
            mCategorizedGoodsPresenter.getData(mTitle, mOrderFiled, mOrderType, 1, mPageSize, mFirstProductId,
                    mSecondProductId, mBrandId, mCountryId, mComponentJsonTitle, mHarmfulnessTitle, mBeneficialTitle, false,mPeiLiaoJson)
        }
    }

    //临时存储
    private var mGoodListString: MutableList<String> = mutableListOf()
    /**
     * Scratch lists of the checked tags' mContentEn values, rebuilt on each mComplete press and
     * cleared on reset.
     */
    private var mBadListString: MutableList<String> = mutableListOf()
    /**
     * Joins the values with a comma only between items: ["A","B","C"] gives "A,B,C", one item
     * gives itself, and an empty list gives "".
     */
    private fun joinWithCommas(mDataString: MutableList<String>): String {
        val mString = StringBuilder()
        for (i in 0 until mDataString.size) {
            if (mString.length > 0) {
                mString.append(",")
            }
            mString.append(mDataString[i])
        }
        return mString.toString()
    }
}
