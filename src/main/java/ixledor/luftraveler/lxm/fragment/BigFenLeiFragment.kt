/*
 * Hosts a two-tab product screen, with a CommonTabLayout above a ViewPager that holds
 * FenLeiFragment ("分类") and CityFragment ("国家"). lazyLoad builds the tab entries and the pager
 * pages in the same order, so each tab index matches its page index. It then links the two with a
 * pair of listeners: tapping a tab turns the pager, and swiping a page moves the tab highlight.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.MyPagerAdapter
import ixledor.luftraveler.lxm.base.BaseFragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.drarelix.commontres.model.TabBean

class BigFenLeiFragment : BaseFragment() {
    private var mViewPager: ViewPager? = null
    private var mFragments = ArrayList<Fragment>()
    private var mCommonTabLayout: CommonTabLayout? = null
    private var mTitle: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_big_fenlei
    }

    override fun initView() {
        (view?.findViewById<View>(R.id.title) as TextView).text = "产品分类"
    }

    override fun lazyLoad() {

        mCommonTabLayout = view!!.findViewById(R.id.mCommonTabLayout)
        mViewPager = view!!.findViewById(R.id.ViewPager)

        val mTitles = arrayOf("分类", "国家")

        // The same id is passed as both the selected and unselected icon, so a tab's icon does not
        // change when selected; this array needs at least as many entries as mTitles, or the loop
        // below throws.
        val mIconUnselectIds = intArrayOf(
            R.mipmap.ic_homepager_gray,
            R.mipmap.ic_fenlei_gray

        )
        val mTabEntities: ArrayList<CustomTabEntity> = java.util.ArrayList()

        for (i in mTitles.indices) {
            mTabEntities.add(
                TabBean(
                    mTitles[i],
                    mIconUnselectIds[i],
                    mIconUnselectIds[i]
                )
            )
        }


        mFragments.add(FenLeiFragment())
        mFragments.add(CityFragment())

        mCommonTabLayout!!.setTabData(mTabEntities)

        // A limit equal to the page count, 2 here, keeps both child fragments alive while swiping
        // between them.
        mViewPager!!.offscreenPageLimit = mFragments.size
        mViewPager!!.adapter = MyPagerAdapter(childFragmentManager, mFragments)

        mCommonTabLayout!!.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager!!.currentItem = position

            }

            override fun onTabReselect(position: Int) {
                //不需要刷新
            }
        })

        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                mCommonTabLayout!!.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    companion object {
        /**
         * Returns a new instance with an empty arguments Bundle; the title is set on mTitle
         * directly and is not put into the Bundle.
         */
        fun setArguments(title: String): BigFenLeiFragment {
            val fragment = BigFenLeiFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

}
