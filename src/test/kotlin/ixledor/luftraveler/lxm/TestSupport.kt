package ixledor.luftraveler.lxm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStandIn
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.view.dialog.LoadingDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The backend stand-in, started once per test JVM; the app's settings point at it. */
object Stand {
    val backend: BackendStandIn by lazy {
        BackendStandIn().start().also {
            System.setProperty("lxm.api.url", it.baseUrl)
            System.setProperty("lxm.wx.url", it.baseUrl)
        }
    }
}

/**
 * Runs [block] with the backend stopped, as a device without network meets it, lets the failures
 * arrive, then starts the backend again on its port. An error that reaches RxJava's global handler
 * (a crash on a device) fails the test.
 */
fun offline(block: () -> Unit) {
    val crashes = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { crashes.add(it) }
    val port = Stand.backend.port
    Stand.backend.stop()
    try {
        block()
        val settled = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < settled) { idleFor(10); Thread.sleep(10) }
    } finally {
        Stand.backend.start(port)
        RxJavaPlugins.setErrorHandler(null)
    }
    assertEquals(emptyList<Throwable>(), crashes)
}

/** Without network, the list screen [open] starts closes its loading dialog and, pulled down, its refresh indicator [list]. */
fun closesIndicatorsOffline(list: Int, open: () -> Activity) = offline {
    val screen = open()
    idleUntil("loading closed") { idleFor(50); loadingClosed() }
    screen.findViewById<SmartRefreshLayout>(list).pullAndWaitClosed()
}

/** Whether no loading dialog is left on screen. */
fun loadingClosed() = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing }

/** Whether a shown text view under this view reads [text] (the status views' texts, for one). */
fun View.showsText(text: String): Boolean = isShown && when (this) {
    is TextView -> this.text.toString() == text
    is ViewGroup -> (0 until childCount).any { getChildAt(it).showsText(text) }
    else -> false
}

/** Pulls the list down as a user does, and waits until the screen has closed the refresh indicator. */
fun SmartRefreshLayout.pullAndWaitClosed() {
    val states = mutableListOf<RefreshState>()
    setOnMultiListener(object : SimpleMultiListener() {
        override fun onStateChanged(layout: RefreshLayout, old: RefreshState, new: RefreshState) { states.add(new) }
    })
    autoRefresh()
    idleUntil("the indicator closed again") { idleFor(50); RefreshState.Refreshing in states && state == RefreshState.None }
}

/** Runs the main looper until [done] holds, letting Retrofit's io thread answer in between. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        if (!done()) Thread.sleep(10)
    }
}

/** Lets delayed main-thread work (dialog dismissals, toasts) run. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Signs [phone] in through the app's own API and AppHelper, as the code screen does. */
fun loginAs(phone: String) {
    val api = Stand.backend.let { NetManger.mService }
    api.getCode(phone).blockingFirst()
    val user = api.byPhone(Stand.backend.lastSmsCode(phone)!!, phone).blockingFirst()
    AppHelper.setUserInfo(user)
    assertTrue(AppHelper.isLogin())
}

/** Tests that open screens one after another and close them all afterwards. */
abstract class ScreenTest {
    protected val opened = mutableListOf<ActivityController<*>>()

    /** The EventBus is shared across tests: screens left open would still answer its events. */
    @After
    fun closeScreens() {
        opened.asReversed().forEach { runCatching { it.close() } }
        RxJavaPlugins.reset()
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Opens the screen [from] just started, checking it is [cls]. */
    protected fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return open(cls, next)
    }

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    protected fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.layOut(height: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
}

/** Runs the screen's own refresh listener, as a pull-down does. */
fun SmartRefreshLayout.refresh() = (field("mRefreshListener") as OnRefreshListener).onRefresh(this)

/** Runs the screen's own load-more listener, as a pull-up does. */
fun SmartRefreshLayout.loadMore() = (field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(this)

fun SmartRefreshLayout.field(name: String): Any? =
    SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** The host's part: what the WeChat app hands [target] with its answer [resp], as the SDK checks it. */
fun wechatAnswer(target: Class<out Activity>, resp: BaseResp): Intent {
    val content = "weixin://sendresp"
    val pkg = "com.tencent.mm"
    val version = 0x28000000
    return Intent(RuntimeEnvironment.getApplication(), target).putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
        .putExtra("_mmessage_appPackage", pkg)
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, pkg))
        .putExtra("_wxapi_command_type", resp.type)
}
