package ixledor.luftraveler.lxm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.MkvHelper
import com.drarelix.commontres.view.SideBar
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import ixledor.luftraveler.lxm.activity.ChooseAreaActivity
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.LoginCodeActivity
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.adapter.ChooseAreaAdapter
import ixledor.luftraveler.lxm.wxapi.WXEntryActivity
import me.leefeng.libverify.VerificationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J13, J14, J16–J19: phone and WeChat login, the Me tab, profile, account security and settings. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val opened = mutableListOf<ActivityController<*>>()

    /** The EventBus is shared across tests: screens left open would still answer its events. */
    @After
    fun closeScreens() {
        opened.asReversed().forEach { runCatching { it.close() } }
        RxJavaPlugins.reset()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Opens the screen [from] just started, checking it is [cls]. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return open(cls, next)
    }

    private fun idleUntilStarted(from: Activity, cls: Class<*>): Intent {
        idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** What the WeChat app hands WXEntryActivity after an auth request: the SDK's checked intent. */
    private fun wxAnswer(errCode: Int, code: String? = null): Intent {
        val resp = SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wechat_sdk_demo_test" }
        val extras = Bundle().also { resp.toBundle(it) }
        val content = "weixin://sendresp"
        val pkg = "com.tencent.mm"
        val version = 0x28000000
        return Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", pkg)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, pkg))
            .putExtra("_wxapi_command_type", resp.type)
    }

    /** WeChat answers; WXEntryActivity passes it on and closes. */
    private fun wechatAnswers(errCode: Int, code: String? = null) {
        val entry = open(WXEntryActivity::class.java, wxAnswer(errCode, code))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun `J13 phone login with area code, countdown, wrong code, resend and the sent code`() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val phone = "13800041301"
        val login = open(LoginActivity::class.java)
        login.click(R.id.getCode)
        assertEquals("请勾选协议", toast())
        login.findViewById<AppCompatCheckBox>(R.id.checkAi).isChecked = true
        login.click(R.id.getCode)
        assertEquals("请输入您的手机号", toast())
        login.type(R.id.loginphoneNum, "1380004")
        login.click(R.id.getCode)
        assertEquals("请输入正确的手机号码", toast())

        login.click(R.id.loginChooseArea)
        val area = follow(login, ChooseAreaActivity::class.java)
        val list = area.findViewById<RecyclerView>(R.id.indexRv)
        val rows = (list.adapter as ChooseAreaAdapter).data
        assertTrue(rows.size > 20)
        assertEquals(rows.sortedBy { it.pinYin.lowercase() }.map { it.countryName }, rows.map { it.countryName })
        val side = area.findViewById<SideBar>(R.id.indexSide)
        val y = side.height * (12 + 0.5f) / 27 // "M"
        side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, y, 0))
        idleFor(100)
        val top = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals(rows.indexOfFirst { it.lastName == "M" }, top)
        list.findViewHolderForAdapterPosition(top)!!.itemView.performClick()
        assertTrue(area.isFinishing)
        assertEquals(rows[top].countryCode, login.findViewById<TextView>(R.id.loginChooseArea).text.toString())

        login.type(R.id.loginphoneNum, phone)
        login.click(R.id.getCode)
        val codeScreen = open(LoginCodeActivity::class.java, idleUntilStarted(login, LoginCodeActivity::class.java))
        assertEquals("验证码已发送", toast())
        assertEquals(phone, codeScreen.findViewById<TextView>(R.id.reciCode).text.toString())
        val countdown = codeScreen.findViewById<TextView>(R.id.mCountButton)
        assertEquals("60s", countdown.text.toString())
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idleFor(10)
        assertEquals("57s", countdown.text.toString())

        val sent = Stand.backend.lastSmsCode(phone)!!
        val code = codeScreen.findViewById<VerificationView>(R.id.verificationView)
        code.setText(if (sent == "000000") "111111" else "000000")
        idleUntil("wrong code answered") { toast() == "验证码错误" }
        assertFalse(AppHelper.isLogin())

        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        idleFor(10)
        assertEquals("重新获取", countdown.text.toString())
        countdown.performClick()
        idleUntil("countdown restarted") { countdown.text.toString() == "60s" }
        val resent = Stand.backend.lastSmsCode(phone)!!

        code.setText("")
        code.setText(resent)
        val main = idleUntilStarted(codeScreen, MainActivity::class.java)
        assertEquals("登录成功", toast())
        assertTrue(AppHelper.isLogin())
        assertEquals(phone, AppHelper.getUserPhone)
        assertTrue(codeScreen.isFinishing)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
    }

    @Test
    fun `J14 WeChat login through WXEntryActivity, cancel and deny toasts`() {
        val login = open(LoginActivity::class.java)
        login.findViewById<AppCompatCheckBox>(R.id.checkAi).isChecked = true
        login.click(R.id.weChat)
        assertEquals("NoBingWx", MkvHelper.getString("is_bind_wx"))

        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("取消登录", toast())
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("ERR_AUTH_DENIED", toast())
        assertFalse(AppHelper.isLogin())

        wechatAnswers(BaseResp.ErrCode.ERR_OK, Stand.backend.wxAuthCode("wx-j14"))
        idleUntilStarted(login, MainActivity::class.java)
        assertEquals("登录成功", toast())
        assertTrue(login.isFinishing)
        assertTrue(AppHelper.isLogin())
        assertEquals(Stand.backend.openidOf("wx-j14"), AppHelper.getUserOpenId)
        assertTrue(AppHelper.getIsBindWx)
    }
}
