package ixledor.luftraveler.lxm

import android.os.Looper
import backend.BackendStandIn
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.AppHelper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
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
