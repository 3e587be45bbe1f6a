/*
 * Shows one product's details: initData fetches the product by the shopId extra, fills the brand,
 * origin, name and image views, broadcasts the response, and for logged-in users loads the
 * favorite state. The response's msg is kept in vipMsg and the product id in mGoodId, and both
 * gate the compare and favorite buttons wired in setOnClick, which send users to login or open the
 * membership dialog when needed. Four fragment pages sit in a ViewPager kept in step with a tab
 * bar. initView binds the views that initData's callbacks write to, so it must run first, and a
 * finish_ bus event closes the screen.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.MyPagerAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.OpenVipDialog
import ixledor.luftraveler.lxm.fragment.GoodCompositionFragment
import ixledor.luftraveler.lxm.fragment.HarmfulIngredientsFragment
import ixledor.luftraveler.lxm.fragment.OtherIngredientsFragment
import ixledor.luftraveler.lxm.fragment.ProductDescriptionFragment

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.drarelix.commontres.model.TabBean
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.loadImage
import com.drarelix.commontres.util.visibility
import com.drarelix.commontres.view.MultipleStatusView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class ProductDetailsActivity : BaseActivity() {
    private lateinit var mBannerView: ImageView
    private lateinit var mTitleName: TextView
    private lateinit var mLikeText: TextView
    private lateinit var mLikeIcon: ImageView
    private lateinit var mLLempty: LinearLayout
    /**
     * Product id taken from the loaded response; stays 0 until getShopInfo returns data with an
     * id, and is the id sent by isLike, addProduct and addLike.
     */
    var mGoodId: Int = 0
    /**
     * Read once on first use from the shopId extra; a missing extra or one that is not a String
     * yields an empty string, which is still passed to getShopInfo.
     */
    private val mProductId: String by lazy {
        val extra = intent?.extras?.get("shopId")
        if (extra is String) extra else ""
    }
    /**
     * Page fragments in tab order; index i matches tab i because both lists are built in the same
     * order in initTabLayout.
     */
    private val mFragments = ArrayList<Fragment>()
    private lateinit var mViewPager2: ViewPager
    private lateinit var mCommonTabLayout: CommonTabLayout
    /**
     * Created on first show, then reused for every later non-member click.
     */
    internal val mOpenVipDialog: OpenVipDialog by lazy {
        OpenVipDialog(this)
    }
    /**
     * Holds the msg of the last successful shop-info response for isVip. While it is still empty,
     * before data arrives or after a failed load, isVip returns true.
     */
    var vipMsg: String = ""
    override fun initData() {
        // showLoading is balanced by hideLoading in both the success and the error callback.
        showLoading()
        NetManger.mService.getShopInfo(mProductId)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                hideLoading()
                // A response with null data is treated as empty: the status view is hidden, the
                // empty layout shown, and no favorite query is made.
                if (it.data == null) {
                    mLayoutStatusView?.gone()
                    mLLempty.visibility()
                } else {
                    mLayoutStatusView?.visibility()
                    mLLempty.gone()
                    vipMsg = it.msg
                    // apply runs only when id is non-null, so mGoodId keeps its old value
                    // otherwise.
                    it.data?.id?.apply {
                        mGoodId = it.data!!.id
                    }
                    // Each text field is set only when its source is non-null, so the layout's
                    // existing text remains otherwise; the product line joins two names with a
                    // dash, e.g. A and B give A-B.
                    if (it.data!!.brandName != null) {
                        bindId<TextView>(R.id.brand).text = it.data!!.brandName
                    }

                    if (it.data!!.countryName != null) {
                        bindId<TextView>(R.id.city).text = it.data!!.countryName
                    }

                    if (it.data!!.firstProductName != null) {
                        bindId<TextView>(R.id.product).text =
                                it.data!!.firstProductName + "-" + it.data!!.secondProductName
                    }
                    it.data?.apply {
                        if (this.productImages?.isNotEmpty() == true) {
                            mBannerView.loadImage(this@ProductDetailsActivity, it.data!!.productImages)
                        }
                    }
                    mTitleName.text = it.data?.productNameCn
                    // Posts the whole response under SHOP_INFO so any subscriber can read the same
                    // data without another request.
                    SendBus.sendBus("SHOP_INFO", it)
                    // Favorite state is fetched only for logged-in users and only after mGoodId
                    // has been set from this response; here the server's string data is compared
                    // with "true".
                    if (AppHelper.isLogin()) {
                        NetManger.mService.isLike(mGoodId)
                            .compose(RxSchedulers.ioToMain())
                            .subscribe({ it ->
                                if (it.data == "true") {
                                    mLikeText.text="取消收藏"
                                    mLikeIcon.loadImage(this@ProductDetailsActivity, R.mipmap.ic_mine_shoucang)
                                } else {
                                    mLikeText.text="收藏"
                                    mLikeIcon.loadImage(this@ProductDetailsActivity, R.mipmap.ic_like)
                                }
                            }, {})
                    }
                }
            }, {
                // On error the empty layout replaces the status view, the same as for null data.
                mLayoutStatusView?.gone()
                mLLempty.visibility()
                hideLoading()
                Logger.d(it.message)
            })
    }

    override fun initView() {
        UmClick.onEvent(this, 38)
        setBar(bindId(R.id.title), "产品详情", bindId(R.id.back), true)
        mBannerView=bindId(R.id.banner)
        mTitleName=bindId(R.id.mTitelName)
        mLikeText=bindId(R.id.tv_like)
        mLikeIcon=bindId(R.id.iv_like)
        mLLempty=bindId(R.id.empty)
        mLayoutStatusView = bindId<MultipleStatusView>(R.id.MultipleStatusView)
        initTabLayout()
        setOnClick()
    }

    private fun setOnClick() {
        // The compare button's behavior is fixed by the login state at the moment initView runs;
        // logging in later does not rewire it here.
        val isadd = bindId<TextView>(R.id.isadd)
        if (AppHelper.isLogin()) {
            // Shows the current compare count, e.g. data 3 gives the label ending in (3).
            NetManger.mService.getProductNum()
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    isadd.text = "添加比较(" + it.data + ")"
                }, {})
            isadd.setOnClickListener {
                // Non-members get the membership dialog; members add mGoodId to the compare list,
                // and the count is then fetched again to refresh the label.
                if (isVip(vipMsg)) {
                    NetManger.mService.addProduct(mGoodId)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe({
                            AppShowToast(it.msg)
                            NetManger.mService.getProductNum()
                                .compose(RxSchedulers.ioToMain())
                                .subscribe({
                                    isadd.text = "添加比较(" + it.data + ")"
                                }, {})

                        }, {})
                } else {
                    mOpenVipDialog.show()
                }
            }
        } else {
            isadd.text = "去登陆"
            isadd.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // Unlike the compare button, this checks login on every click. The addLike result sets the
        // label and icon: data "1" means the item is now a favorite, and any other value means it
        // is not.
        bindId<LinearLayout>(R.id.ll_like)
            .setOnClickListener {
                if (!AppHelper.isLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    if (isVip(vipMsg)) {
                        NetManger.mService.addLike(mGoodId)
                            .compose(RxSchedulers.ioToMain())
                            .subscribe({ it ->
                                if (it.data == "1") {
                                    mLikeText.text="取消收藏"
                                    mLikeIcon.loadImage(this@ProductDetailsActivity, R.mipmap.ic_mine_shoucang)
                                } else {
                                    mLikeText.text="收藏"
                                    mLikeIcon.loadImage(this@ProductDetailsActivity, R.mipmap.ic_like)

                                }
                            }, {})
                    } else {
                        mOpenVipDialog.show()
                    }
                }
            }
    }

    private fun initTabLayout() {
        mFragments.add(ProductDescriptionFragment())
        mFragments.add(HarmfulIngredientsFragment())
        mFragments.add(GoodCompositionFragment())
        mFragments.add(OtherIngredientsFragment())
        mCommonTabLayout = findViewById(R.id.mCommonTabLayout)
        mViewPager2 = findViewById(R.id.ViewPager2)
        // Titles, unselected icons and selected icons are parallel arrays indexed by tab position,
        // so each must have the same length as mFragments.
        val mTitles = arrayOf("产品描述", "有害成分", "有益成分", "全部成分")
        val mIconUnselectIds =
            intArrayOf(
                R.mipmap.ic_homepager_gray,
                R.mipmap.ic_fenlei_gray,
                R.mipmap.ic_peiliao_gray,
                R.mipmap.ic_mine_gray)

        val mIconSelectIds =
            intArrayOf(
                R.mipmap.ic_homepager_gray,
                R.mipmap.ic_fenlei_gray,
                R.mipmap.ic_peiliao_gray,
                R.mipmap.ic_mine_gray
            )
        val mTabEntities = ArrayList<CustomTabEntity>()
        for (i in mTitles.indices) {
            mTabEntities.add(TabBean(mTitles[i], mIconUnselectIds[i], mIconSelectIds[i]))
        }
        mCommonTabLayout.setTabData(mTabEntities)
        // With four pages, a limit of 3 keeps every page's fragment alive once it is created, so
        // switching tabs does not rebuild them.
        mViewPager2.offscreenPageLimit=3
        mViewPager2.adapter = MyPagerAdapter(supportFragmentManager, mFragments)
        // Tab clicks move the pager and page swipes move the tab, keeping both on the same index.
        mCommonTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager2.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })

        mViewPager2.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mCommonTabLayout.currentTab = position
            }

        })

    }

    override fun layoutId(): Int = R.layout.activity_product_details

    /**
     * Returns false only when the message exactly equals the non-member text; any other msg,
     * including the empty string, counts as a member.
     */
    fun isVip(mMsg: String): Boolean {
        return mMsg != "请先办理会员"
    }

    /**
     * Called on the main thread for each SendBusManger event; only type finish_ closes this
     * screen, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        if(mSendBusManger.type=="finish_"){
            finish()
        }
    }
}
