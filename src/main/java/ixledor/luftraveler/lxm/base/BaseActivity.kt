/*
 * Base activity that runs a fixed setup order for subclasses. onCreate sets the subclass layout,
 * registers with SendBus when the class carries BindEventBus, calls initView, sets up the status
 * bar, calls initData, and then subscribes to RxBus2 in setDialog. onDestroy undoes that
 * registration and subscription. The loading dialog appears through showLoading and closes 300 ms
 * after hideLoading through one shared runnable. Permission results go through EasyPermissions to
 * the granted and denied callbacks. RxBus2 messages are handled only by the activity on top of the
 * task: the membership message opens the VIP dialog, and any other message logs out and shows the
 * login dialog.
 */
package ixledor.luftraveler.lxm.base

import ixledor.luftraveler.lxm.activity.TheTwoContrastActivity
import ixledor.luftraveler.lxm.dialog.LoginDialog
import ixledor.luftraveler.lxm.dialog.OpenVipDialog
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.RxBus2
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.StatusBarUtil
import com.drarelix.commontres.util.visibility
import com.drarelix.commontres.view.MultipleStatusView
import com.drarelix.commontres.view.Pager
import com.drarelix.commontres.view.dialog.LoadingDialog
import io.reactivex.disposables.Disposable
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/*
*
*  -------- Activity Base --------
*
*/
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    //加载布局
    var mLayoutStatusView: MultipleStatusView? = null
        /**
         * Subclasses may assign it; other code can only read it.
         */
        protected set
    //页面view
    private var mShowPagerView: Pager? = null

    /**
     * Created on first use. It is not cancelable, so only dismiss or cancel calls close it.
     */
    private val mShowDialog by lazy {
        LoadingDialog(this).apply {
            setCancelable(false)
        }
    }

    internal val mShowLoginDialog by lazy { LoginDialog(this) }

    private val mOpenVipDialog by lazy { OpenVipDialog(this) }

    private var mDisposable: Disposable? = null

    /**
     * Bound to the looper of the thread that creates the activity, so the delayed dismissal runs
     * there.
     */
    private val mHandler = Handler()
    /**
     * A single shared Runnable, so showLoading can remove exactly the dismissal that hideLoading
     * posted.
     */
    private val mDismissLoading = Runnable { mShowDialog.dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set布局
        if (layoutId() != 0) setContentView(layoutId())
        //是否加载EventBus
        if (javaClass.isAnnotationPresent(BindEventBus::class.java))
            SendBus.register(this)
        //init View
        initView()
        //set BAR
        initStatusBar()
        //init Data
        initData()
        // Runs after initData, so the RxBus2 subscription starts only once subclass setup has
        // returned.
        setDialog()
    }


    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()


    /**
     * The Pager is built only on the first call; later calls return that same Pager even when they
     * pass a different view.
     */
    fun showPagerStatus(mTargetView: View): Pager {
        if (mShowPagerView == null) {
            mShowPagerView = Pager.Builder(this, mTargetView).build()
        }
        return mShowPagerView!!
    }

    //kt式find id
    fun <T : View> bindId(mId: Int): T {
        // The caller's expected type picks T, e.g. val title: TextView = bindId(R.id.title).
        return findViewById(mId)
    }

    //open key bord
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    //close key bord
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token; flag 0 hides the keyboard whether it was opened
        // implicitly or explicitly.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }


    /*
    *
    *   是否注册EventBus
    * */
    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java))
            SendBus.unRegister(this)
        // Disposing the subscription made in setDialog stops RxBus2 from delivering to this
        // destroyed activity.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }

        // mShowDialog is lazy, so reading it here creates the dialog if it was never used.
        if (mShowDialog.isShowing)
            mShowDialog.cancel()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /*
    * 授权成功
    *
    * */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("获取成功的权限$perms")
    }

    /*
   *
   *  授权失败
   * */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Example: perms [A, B] builds "A\nB\n", and the trailing newline is then cut to give
        // "A\nB".
        val builder = StringBuffer()
        for (s in perms) {
            builder.append(s)
            builder.append("\n")
        }
        //去掉末尾的换行
        if (builder.isNotEmpty()) builder.replace(builder.length - 1, builder.length, "")
        //权限拒绝且勾选不再提示
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(
                this,
                "已拒绝权限$builder" + "并不再询问",
                Toast.LENGTH_SHORT
            ).show()
            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要" + builder + "权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好").setNegativeButton("不行")
                .build().show()
        }

    }

    /*
 *
 * set BAR
 * */
    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置状态栏字体颜色 使用这个
            StatusBarUtil.setStatusBarColor(this, 0x55000000)
        }
    }

    /*
    *
    * set title
    * */
    fun setBar(
        mTitleView: TextView,
        mTitle: CharSequence,
        mBackView: ImageView?,
        isShow: Boolean
    ) {
        mTitleView.text = mTitle
        // The back view is only ever made visible here, never hidden, and it finishes the activity
        // when tapped in either case.
        if (isShow) mBackView?.visibility()
        mBackView?.setOnClickListener {
            finish()
        }
    }


    /*
    *
    * dialog
    * */
    fun showLoading() {
        // A dismissal still pending from hideLoading would close this new loading.
        mHandler.removeCallbacks(mDismissLoading)
        if (!mShowDialog.isShowing) {
            mShowDialog.show()
        }
    }

    /**
     * A showLoading call within the 300 ms window removes this pending dismissal, so the dialog
     * stays open.
     */
    fun hideLoading() {
        if (mShowDialog.isShowing) {
            //延迟关闭
            mHandler.postDelayed(mDismissLoading, 300)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }



    /*
    *
    *  单点登录改变
    *
    * */

    private fun setDialog() {
        //Dialog
        mShowLoginDialog.setCancelable(false)
        mOpenVipDialog.setCancelable(false)

        // Every subclass instance subscribes, and the check below lets only the top activity
        // react.
        mDisposable = RxBus2.get().toObservable().subscribe({
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // At most the front task is returned; its topActivity is the activity the user sees.
            val runningTaskInfo: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(1)
            val cn = runningTaskInfo[0].topActivity
            // Matching the top activity's class name stops one message from opening a dialog in
            // every open activity.
            if (cn != null&&cn.className == this.javaClass.name) {
                // The subscriber is not tied to the main thread, so the dialog work is posted to
                // the UI thread.
                runOnUiThread {
                    // An exact string match selects the membership prompt; every other message is
                    // cast to String, so it must be a String.
                    if ("请先办理会员" == it) {
                        if (!mOpenVipDialog.isShowing)
                            mOpenVipDialog.show()
                    } else {
                        // Logs out first and then shows the message text in the login dialog.
                        AppHelper.logout()
                        mShowLoginDialog.setContent(it as String)
                        if (!mShowLoginDialog.isShowing)
                            mShowLoginDialog.show()
                    }
                }
            }

        })
    }



    fun startTheTwoContrastActivity(mContext: Context, mId1:String, mId2:String){
        // Passes the two ids as the extras "idOne" and "idTwo"; mContext only sets the target
        // class, and this activity starts it.
        Intent().run {
            setClass(mContext,TheTwoContrastActivity::class.java)
            putExtra("idOne",mId1)
            putExtra("idTwo",mId2)
            startActivity(this)
        }
    }

}
