/*
 * Shows the user's profile header (avatar and name) and a menu of entries that open other screens
 * or a dialog. initView binds the views and wires every tap, and lazyLoad fetches the user info
 * from NetManger, stores it through AppHelper.setUserInfo and fills in the name and avatar. After
 * that, event bus messages can change the name or avatar, or reset the header and log the user
 * out. The companion setArguments is the factory that builds the fragment with a title.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.AboutUsActivity
import ixledor.luftraveler.lxm.activity.CollectionShopActivity
import ixledor.luftraveler.lxm.activity.FeedBackActivity
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.PushArticleListActivity
import ixledor.luftraveler.lxm.activity.StringActivity
import ixledor.luftraveler.lxm.activity.UserInfoActivity
import ixledor.luftraveler.lxm.activity.VipActivity
import ixledor.luftraveler.lxm.base.BaseFragment
import ixledor.luftraveler.lxm.dialog.CleanMDialog2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.MkvHelper
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.loadUserIcon
import com.drarelix.commontres.view.MultipleStatusView

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Only the SendBusManger events handled in onEventBus change this screen after the first
 * load. Each tap below checks the login state again, so logging in or out takes effect without
 * rebuilding the view.
 */
@BindEventBus
class MeFragment : BaseFragment() {
    /**
     * All view fields stay null until initView runs, so the ?. calls in the callbacks below do
     * nothing if the views are not bound.
     */
    private var mUserImg: ImageView? = null
    private var mWenZ: TextView? = null
    private var mLikeShoP: TextView? = null
    private var mShop: TextView? = null
    private var mTitle: String? = null
    private var mUserName: TextView? = null
    private var mIsVip : TextView? = null
    /**
     * Reads from the fragment's root view, so it must run after the fragment_me layout is
     * inflated. Each lookup is cast with no null check, so every id used here must exist in that
     * layout.
     */
    override fun initView() {
        mUserImg =
            view?.findViewById<View>(R.id.userLogo) as ImageView
        mWenZ =
            view?.findViewById<View>(R.id.tvWenZhang) as TextView
        mLikeShoP =
            view?.findViewById<View>(R.id.tvLikeShop) as TextView
        mShop =
            view?.findViewById<View>(R.id.tvShop) as TextView
        mUserName =
            view?.findViewById<View>(R.id.userName) as TextView
        mIsVip = view?.findViewById<View>(R.id.mIsVip) as TextView
        // mLayoutStatusView is not declared in this class, so it comes from BaseFragment; it is
        // assigned here so the base class can use it.
        mLayoutStatusView =
            view?.findViewById<View>(R.id.MultipleStatusView) as MultipleStatusView
        (view?.findViewById<View>(R.id.title) as TextView).text = "我的"

        // Every entry below sends logged-out users to LoginActivity rather than to the target
        // screen. mLikeShoP, mIsVip, tvAbout and tvSetting all send event id 21.
        mUserImg?.setOnClickListener {
            // The event is sent only while the fragment is attached and context is not null.
            context?.let { UmClick.onEvent(it, 18) }
             // Logs the stored "islogin" int, next to the AppHelper.isLogin() check that actually
             // picks the branch.
             Logger.d( MkvHelper.getInt("islogin"))
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, UserInfoActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }


        mWenZ?.setOnClickListener {
            context?.let { UmClick.onEvent(it, 19) }
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, PushArticleListActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
        mShop?.setOnClickListener {
            context?.let { UmClick.onEvent(it, 20) }
            if (AppHelper.isLogin()) {
                // A logged-in tap opens CleanMDialog2 in place of an activity. context!! needs the
                // fragment to still be attached at tap time.
                CleanMDialog2(context!!).show()
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
        mLikeShoP?.setOnClickListener {
            context?.let { UmClick.onEvent(it, 21) }
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, CollectionShopActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
        mIsVip?.setOnClickListener {
            context?.let { UmClick.onEvent(it, 21) }
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, VipActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
        (view?.findViewById<View>(R.id.tvFeedBack) as TextView).setOnClickListener {
            // Unlike the other entries, this one sends no UmClick event before checking login.
            if (AppHelper.isLogin()) {
                //反馈
                startActivity(
                    Intent(context, FeedBackActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }


        }



        (view?.findViewById<View>(R.id.tvAbout) as TextView).setOnClickListener {
            context?.let { UmClick.onEvent(it, 21) }
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, AboutUsActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
        (view?.findViewById<View>(R.id.tvSetting) as TextView).setOnClickListener {
            context?.let { UmClick.onEvent(it, 21) }
            if (AppHelper.isLogin()) {
                startActivity(
                    Intent(context, StringActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(context, LoginActivity::class.java)
                )
            }
        }
    }

    /**
     * Fetches only when AppHelper reports a login. A logged-out user keeps the layout's default
     * name and avatar until a bus event changes them.
     */
    override fun lazyLoad() {
        if (AppHelper.isLogin()) loadUserInfo()
    }

    /**
     * subscribe returns a Disposable that is not kept, and the lint check for that is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun loadUserInfo() {
        // ioToMain runs the request off the main thread and delivers both callbacks on it, so they
        // can write to the views directly.
        NetManger.mService.getUserInfo()
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer<UserModel> { response ->

                AppHelper.setUserInfo(response)
                // An empty nickname shows the default_usr_name resource; for example, "" shows the
                // default and "Ann" shows "Ann". getString needs the fragment to still be
                // attached.
                if (response.data.nickname.length > 0) {
                    mUserName?.text = response.data.nickname
                } else {
                    mUserName?.text = getString(R.string.default_usr_name)
                }
                // The user info is stored in AppHelper before the views are touched, so other code
                // sees it even if the views are gone.
                mUserImg?.loadUserIcon(response.data.headPic)
            }, Consumer<Throwable> {
                // Any error shows a fixed error text and the bundled R.mipmap.toux avatar.
                // mUserImg!! requires initView to have run.
                mUserName?.text = "登录异常"
                context?.let {
                    Glide.with(it).load(R.mipmap.toux).into(
                        mUserImg!!
                    )
                }
            })
    }

    /**
     * With MAIN mode, this handler always runs on the main thread. The type strings are checked
     * one after another, so a message goes to the branch whose type it matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        if (mSendBusManger.type == "BY_USER_NAME") {
            // The payload t is cast to String, so a message of this type with a non-String payload
            // throws ClassCastException.
            mUserName?.text = mSendBusManger.t as String
        }
        if (mSendBusManger.type == "BY_USER_IMG") {
            mUserImg?.loadUserIcon(
                mSendBusManger.t as String
            )
        }
        // Resets the header to the logged-out text and default avatar first, then clears the login
        // through AppHelper.logout. Last, it posts "finish_main" with a null payload.
        if (mSendBusManger.type == "USER_RE_LOGIN") {
            mUserName?.text = "暂未登陆"
            context?.let {
                Glide.with(it).load(R.mipmap.toux).into(
                    mUserImg!!
                )
            }
            AppHelper.logout()
            SendBus.sendBus("finish_main", null)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_me

    companion object {
        /**
         * Attaches an empty Bundle and keeps the title only in the mTitle field. If the system
         * recreates the fragment from its arguments, the title is not carried over.
         */
        fun setArguments(title: String): MeFragment {
            val fragment = MeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }
}
