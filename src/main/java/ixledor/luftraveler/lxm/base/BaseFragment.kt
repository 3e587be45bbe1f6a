/*
 * Provides an abstract fragment base that inflates a subclass-chosen layout, calls initView once
 * the view exists, and runs lazyLoad at most once per instance, only after the view is ready and
 * the user-visible hint is true. setUserVisibleHint and onViewCreated share the flags
 * isViewPrepare and hasLoadData, so whichever of the two arrives second triggers the load.
 * Subclasses annotated with BindEventBus are registered on SendBus in onViewCreated and
 * unregistered in onDestroy. It also holds a reusable loading dialog and pager view, and passes
 * permission results to EasyPermissions, which calls back into onPermissionsGranted or
 * onPermissionsDenied.
 */
package ixledor.luftraveler.lxm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.view.MultipleStatusView
import com.drarelix.commontres.view.Pager
import com.drarelix.commontres.view.dialog.LoadingDialog

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment() : Fragment(), EasyPermissions.PermissionCallbacks {
    private var isViewPrepare = false// 标识fragment视图已经初始化完毕
    private var hasLoadData = false// 标识已经触发过懒加载数据
    /**
     * Created on the first showPagerStatus call and reused afterwards, so a different target view
     * passed in later is ignored.
     */
    private var mShowPagerView: Pager? = null
    var mLayoutStatusView: MultipleStatusView? = null
        protected set
    /**
     * 加载的自定义对话框
     */
    private val mShowDialog: LoadingDialog by lazy {
        // Built on first use because requireContext throws before the fragment is attached; it is
        // non-cancelable, so the back key does not close it.
        LoadingDialog(requireContext()).also {
            it.setCancelable(false)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), null)

    /**
     * Becoming visible before onViewCreated loads nothing here; onViewCreated then sees the hint
     * already true and performs the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            this.lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)//判断child 是否使用eventBus
        // Checks the annotation on the concrete subclass, so only annotated subclasses join the
        // bus; onDestroy repeats the same check to unregister.
        if (this::class.java.isAnnotationPresent(BindEventBus::class.java)) {
            SendBus.register(this)
        }
        // Set before the load check below and after nothing else, so a fragment that was already
        // visible loads now; initView runs first so lazyLoad finds its views ready.
        isViewPrepare = true
        initView()
        this.lazyLoadDataIfPrepared()

    }

    private fun lazyLoadDataIfPrepared() {
        // Example: setUserVisibleHint(true) arrives first with the view not ready, so nothing
        // loads; onViewCreated then meets all three conditions and loads; later visibility changes
        // find hasLoadData true and skip.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()//这里真正去加载数据
            hasLoadData = true
        }
    }

    // 初始化View
    abstract fun initView()

    /**
     * show loading
     */
    fun showLoading() {
        if (mShowDialog.isShowing) return
        mShowDialog.show()
    }

    fun hideLoading() {
        if (mShowDialog.isShowing) {
            // dismiss removes the dialog's window but keeps the instance, so showLoading can reuse it.
            mShowDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::class.java.isAnnotationPresent(BindEventBus::class.java)) {
            SendBus.unRegister(this)
        }
    }

    abstract fun lazyLoad()
    abstract fun getLayoutId(): Int

    /**
     * The cast fails when context is null on the first call, because the builder is then skipped.
     */
    fun showPagerStatus(mTargetView: View): Pager {
        if (mShowPagerView == null)
            mShowPagerView = context?.let { Pager.Builder(it, mTargetView).build() }
        return mShowPagerView as Pager
    }
    //权限动态
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults, this
        )
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logger.d("获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Joins the denied permission names one per line and then drops the trailing newline, so
        // [A, B] becomes "A\nB".
        val stringBuffer = StringBuffer()
        for (permission in perms) {
            stringBuffer.append(permission).append("\n")
        }
        // 去掉末尾的换行符
        stringBuffer.replace(stringBuffer.length - 1, stringBuffer.length, "")
        // Only a permanent denial shows a toast and a dialog that leads to app settings; an
        // ordinary denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(activity, "已拒绝权限$stringBuffer" + "并不再询问", Toast.LENGTH_SHORT).show()

            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要${stringBuffer}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()
                .show()
        }
    }
}
