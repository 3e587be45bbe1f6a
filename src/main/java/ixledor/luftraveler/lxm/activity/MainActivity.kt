/*
 * Hosts four tab pages in one container: choosing a tab in the CommonTabLayout calls
 * switchFragment, which hides every page already created and then shows the chosen one, creating
 * and adding it on first use. The chosen position is kept in mIndex, written to the saved state
 * and read back in onCreate, so the same tab comes back after recreation. The back key must be
 * pressed twice within two seconds to finish, and a "finish_main" bus event also finishes the
 * activity. initData fetches the user info (only when logged in) and the brand list, storing the
 * brands as an id-to-English-name map.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.fragment.BigFenLeiFragment
import ixledor.luftraveler.lxm.fragment.HomeFragment
import ixledor.luftraveler.lxm.fragment.MeFragment
import ixledor.luftraveler.lxm.fragment.PeiLaoFragment

import android.Manifest
import android.os.Bundle
import android.view.KeyEvent

import androidx.fragment.app.FragmentTransaction

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.drarelix.commontres.model.TabBean
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.SaveMapUtils
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.view.MultipleStatusView

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

@BindEventBus
class MainActivity : BaseActivity() {

    /**
     * Each page field stays null until its tab is first shown; once set, that page is in the
     * container and hideFragments hides it.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mDiscoveryFragment: BigFenLeiFragment? = null
    private var mHotFragment: PeiLaoFragment? = null
    private var mMineFragment: MeFragment? = null
    /**
     * Position of the shown tab, 0 to 3, saved under "main_tab_index".
     */
    private var mIndex: Int = 0
    private var mCommonTabLayout: CommonTabLayout? = null


    /**
     * These three arrays are parallel by index, and the index is the tab position used in
     * switchFragment, so tab 2 gets mTitles[2] and the icons at index 2.
     */
    private val mTitles = arrayOf("首页", "分类", "配料", "我的")
    private val mIconUnSelectIds = intArrayOf(R.mipmap.ic_homepager_gray, R.mipmap.ic_fenlei_gray, R.mipmap.ic_peiliao_gray, R.mipmap.ic_mine_gray)
    private val mIconSelectIds = intArrayOf(R.mipmap.ic_homepager_red, R.mipmap.ic_fenlei_red, R.mipmap.ic_peiliao_red,R.mipmap.ic_mine_red)
    private val mTabEntities = ArrayList<CustomTabEntity>()

    // 关闭app
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        when (mSendBusManger.type) {
            "finish_main" -> {
                finish()
            }
        }
    }
    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    private var mExitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms then one at 11500 ms gives 1500 ≤ 2000 and finishes; a
            // second press at 12500 ms gives 2500, so the timestamp resets and the toast shows
            // again.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                AppShowToast("再按一次退出" + getString(R.string.app_name))
            }
            // Returning true consumes every back press, so the default back handling never runs
            // for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("main_tab_index")
        }
        super.onCreate(savedInstanceState)
        initTab()
        // If mCommonTabLayout is still null here, the highlight is skipped, but switchFragment
        // still shows the page.
        mCommonTabLayout?.currentTab = mIndex
        switchFragment(mIndex)
    }

    private fun initTab() {
        // Runs once per onCreate, appending to mTabEntities; assumes all three arrays have the
        // same length.
        for (i in mTitles.indices) {
            mTabEntities.add(TabBean(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }

        mCommonTabLayout?.setTabData(mTabEntities)
        mCommonTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    /**
     * A position outside 0 to 3 only hides the existing pages. UmClick.onEvent fires only when
     * tabs 1 to 3 are shown again, never on first creation and never for tab 0.
     */
    private fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            0 -> if (mHomeFragment != null) {
                transaction.show(mHomeFragment!!)
            } else {
                mHomeFragment = HomeFragment.setArguments(mTitles[position])
                transaction.add(R.id.fl_container, mHomeFragment!!, "home")
            }
            1 -> if (mDiscoveryFragment != null) {
                transaction.show(mDiscoveryFragment!!)
                UmClick.onEvent(this, 13)
            } else {
                mDiscoveryFragment = BigFenLeiFragment.setArguments(mTitles[position])
                transaction.add(R.id.fl_container, mDiscoveryFragment!!, "discovery")
            }
            2 -> if (mHotFragment != null) {
                transaction.show(mHotFragment!!)
                UmClick.onEvent(this, 14)
            } else {
                mHotFragment = PeiLaoFragment.setArguments(mTitles[position])
                transaction.add(R.id.fl_container, mHotFragment!!, "hot")
            }
            3 -> if (mMineFragment != null) {
                transaction.show(mMineFragment!!)
                UmClick.onEvent(this, 15)
            } else {
                mMineFragment = MeFragment.setArguments(mTitles[position])
                transaction.add(R.id.fl_container, mMineFragment!!, "mine")
            }
        }
        mIndex = position
        mCommonTabLayout?.currentTab = position
        // Unlike commit, this does not throw if the state was already saved; the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }
        if (mDiscoveryFragment != null) {
            transaction.hide(mDiscoveryFragment!!)
        }
        if (mHotFragment != null) {
            transaction.hide(mHotFragment!!)
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The index is written only once the tab layout view exists.
        if (mCommonTabLayout != null) {
            outState.putInt("main_tab_index", mIndex)
        }
    }

    override fun initData() {
        // 更新用户信息
        if (AppHelper.isLogin()){
            // The error handler is empty, so a failed request leaves the stored user info
            // unchanged.
            NetManger.mService.getUserInfo().compose(RxSchedulers.ioToMain()).subscribe({
                userModel ->
                AppHelper.setUserInfo(userModel)
            }, {})
        }


        val map = HashMap<String, String>()
        // Map entries are written only in the success callback, so SaveMapUtils gets a complete
        // map. A repeated brand id overwrites the earlier name.
        NetManger.mService.getBrand().compose(RxSchedulers.ioToMain()).subscribe({
            brandModel ->
            for (brandBean in brandModel.data) {
                map[brandBean.id.toString()] = brandBean.nameEn
            }

            //品牌
            SaveMapUtils.setMap(map)

        }, {})


    }

    override fun initView() {
        this.mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multipleStatusView)
        mCommonTabLayout = findViewById(R.id.tab_layout)

    }

    override fun layoutId(): Int {
       return R.layout.activity_main
    }

    private fun checkPermission() {
        // 请求所需权限
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        // The message is the app name followed by a prompt. Request code 0 marks the result of
        // this request.
        EasyPermissions.requestPermissions(this,
                resources.getString(R.string.app_name) + "应用需要以下权限，请允许",
                0, *perms)//request为权限请求
    }
}
