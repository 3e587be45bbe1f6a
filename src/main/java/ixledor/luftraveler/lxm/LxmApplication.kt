package ixledor.luftraveler.lxm

import android.app.Application
import com.drarelix.commontres.util.AppHelper
import com.hjq.toast.ToastUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The manifest's application: sets the context every util reads (AppHelper.mContext) and the
 * libraries' one-time setup before any screen starts.
 */
class LxmApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppHelper.mContext = this
        ToastUtils.init(this)
        // The screens call finishRefresh/finishLoadMore, so every SmartRefreshLayout needs a
        // header and a footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }
}
