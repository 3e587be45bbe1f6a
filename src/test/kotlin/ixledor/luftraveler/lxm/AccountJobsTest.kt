/*
 * Drives the account screens end to end under Robolectric: phone login, WeChat login, the Me tab,
 * profile edits, account security bindings and settings. Each test taps real views through the
 * shared helpers (open, follow, click, type, toast, idleUntil), then checks the UI text against
 * the state held in Stand.backend and AppHelper. Screens hand off through started intents: the
 * test waits until one activity has queued a start, then opens that intent itself, so a chain of
 * screens only moves on as the test follows it. WeChat answers arrive by opening WXEntryActivity
 * with an SDK intent, after which the screen that asked carries on.
 */
package ixledor.luftraveler.lxm

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.content.ClipboardManager
import android.widget.ImageView
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import ixledor.luftraveler.lxm.activity.*
import ixledor.luftraveler.lxm.dialog.CleanMDialog
import ixledor.luftraveler.lxm.dialog.CleanMDialog2
import ixledor.luftraveler.lxm.dialog.LogOutDialog
import ixledor.luftraveler.lxm.dialog.Tips2Dialog
import ixledor.luftraveler.lxm.dialog.TipsDialog
import ixledor.luftraveler.lxm.fragment.MeFragment
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import android.os.SystemClock
import android.view.MotionEvent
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
import ixledor.luftraveler.lxm.adapter.ChooseAreaAdapter
import ixledor.luftraveler.lxm.wxapi.WXEntryActivity
import me.leefeng.libverify.VerificationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** J13, J14, J16–J19: phone and WeChat login, the Me tab, profile, account security and settings. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : ScreenTest() {
    /**
     * Idles the main looper until [from] has queued an activity start, then pops that intent,
     * asserts it targets [cls] and returns it unopened. peekNextStartedActivity leaves the queue
     * alone while polling; nextStartedActivity consumes the intent, so a later call sees the
     * following start.
     */
    private fun idleUntilStarted(from: Activity, cls: Class<*>): Intent {
        idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    /** What the WeChat app hands WXEntryActivity after an auth request: the SDK's checked intent. */
    private fun wxAnswer(errCode: Int, code: String? = null): Intent = wechatAnswer(WXEntryActivity::class.java,
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wechat_sdk_demo_test" })

    /** WeChat answers; WXEntryActivity passes it on and closes. */
    private fun wechatAnswers(errCode: Int, code: String? = null) {
        val entry = open(WXEntryActivity::class.java, wxAnswer(errCode, code))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun `J13 phone login with area code, countdown, wrong code, resend and the sent code`() {
        // The TestScheduler becomes the Rx computation scheduler, so the code countdown moves only
        // on advanceTimeBy: the ticks checked below land at exactly 3 s and 63 s rather than
        // following the wall clock.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val phone = "13800041301"
        val login = open(LoginActivity::class.java)
        // The first three taps check the order of the refusals: the agreement box first ("please
        // tick the agreement"), then an empty number, then "1380004", a seven-digit number refused
        // as malformed.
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
        // The area rows must come back already ordered by lowercased pinYin; comparing the country
        // names against a re-sorted copy checks that order.
        assertEquals(rows.sortedBy { it.pinYin.lowercase() }.map { it.countryName }, rows.map { it.countryName })
        val side = area.findViewById<SideBar>(R.id.indexSide)
        // The side bar is split into 27 equal bands, and 12 + 0.5 lands in the middle of the 13th,
        // which the inline comment marks as "M"; on a 540-pixel bar that is y = 540 × 12.5 / 27 =
        // 250.
        val y = side.height * (12 + 0.5f) / 27 // "M"
        side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, y, 0))
        // Idling lets the scroll caused by the touch take effect before the first visible row is
        // read.
        idleFor(100)
        val top = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The list must jump so that the first row whose lastName is "M" sits at the top.
        assertEquals(rows.indexOfFirst { it.lastName == "M" }, top)
        list.findViewHolderForAdapterPosition(top)!!.itemView.performClick()
        assertTrue(area.isFinishing)
        // Tapping that row closes the picker and writes that row's countryCode into the login
        // screen's area label.
        assertEquals(rows[top].countryCode, login.findViewById<TextView>(R.id.loginChooseArea).text.toString())

        login.type(R.id.loginphoneNum, phone)
        login.click(R.id.getCode)
        // The code screen gets the phone number through the intent the login screen queued, and
        // shows it in reciCode.
        val codeScreen = open(LoginCodeActivity::class.java, idleUntilStarted(login, LoginCodeActivity::class.java))
        assertEquals("验证码已发送", toast())
        assertEquals(phone, codeScreen.findViewById<TextView>(R.id.reciCode).text.toString())
        val countdown = codeScreen.findViewById<TextView>(R.id.mCountButton)
        // The countdown starts at "60s" and reads "57s" after 3 simulated seconds; idleFor(10)
        // flushes the text update from that tick.
        assertEquals("60s", countdown.text.toString())
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idleFor(10)
        assertEquals("57s", countdown.text.toString())

        // lastSmsCode gives the code the backend most recently issued for this phone, so the test
        // never has to guess it.
        val sent = Stand.backend.lastSmsCode(phone)!!
        val code = codeScreen.findViewById<VerificationView>(R.id.verificationView)
        // Picks six digits that always differ from the sent code: "111111" when the sent code is
        // "000000", otherwise "000000". A full entry submits at once and is answered "验证码错误"
        // (wrong code), leaving the user logged out.
        code.setText(if (sent == "000000") "111111" else "000000")
        idleUntil("wrong code answered") { toast() == "验证码错误" }
        assertFalse(AppHelper.isLogin())

        // Another 60 seconds (63 in total) ends the countdown; its button then reads "重新获取" (get
        // again), and tapping it resends and restarts at "60s".
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        idleFor(10)
        assertEquals("重新获取", countdown.text.toString())
        countdown.performClick()
        idleUntil("countdown restarted") { countdown.text.toString() == "60s" }
        // The resend replaces the stored code, so the code read here is the one that has to log
        // in.
        val resent = Stand.backend.lastSmsCode(phone)!!

        // The view still holds the six wrong digits, so it is emptied before the resent code goes
        // in.
        code.setText("")
        code.setText(resent)
        // A good code starts MainActivity, toasts login success, stores the login state and phone
        // in AppHelper, and finishes both the code screen and the login screen.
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
        // With the agreement ticked, the WeChat tap writes "NoBingWx" under is_bind_wx; J18's
        // binding screen writes "BingWx" there, so the two flows leave different marks before the
        // same kind of WeChat answer arrives.
        login.click(R.id.weChat)
        assertEquals("NoBingWx", MkvHelper.getString("is_bind_wx"))

        // A cancelled answer toasts "取消登录" (login cancelled) and a denied one toasts the error
        // name; neither signs anyone in.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("取消登录", toast())
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("ERR_AUTH_DENIED", toast())
        assertFalse(AppHelper.isLogin())

        // wxAuthCode issues a code tied to the key "wx-j14", and openidOf gives the openid the
        // backend links to that same key, so the stored openid can be checked against it.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, Stand.backend.wxAuthCode("wx-j14"))
        idleUntilStarted(login, MainActivity::class.java)
        assertEquals("登录成功", toast())
        assertTrue(login.isFinishing)
        assertTrue(AppHelper.isLogin())
        assertEquals(Stand.backend.openidOf("wx-j14"), AppHelper.getUserOpenId)
        assertTrue(AppHelper.getIsBindWx)
    }

    /** The main screen on its Me tab. */
    private fun openMe(): Pair<MainActivity, MeFragment> {
        // Tab index 3 is the Me tab; once it has been shown the fragment carries the "mine" tag,
        // and the cast throws if it has not been added yet.
        val main = open(MainActivity::class.java)
        main.findViewById<CommonTabLayout>(R.id.tab_layout).tab(3).performClick()
        idleFor(100)
        return main to main.supportFragmentManager.findFragmentByTag("mine") as MeFragment
    }

    /**
     * Me-tab rows mapped to the screen each one opens for a signed-in user; tvShop is left out
     * because, signed in, it shows a dialog instead of starting a screen.
     */
    private val meEntries = mapOf(
        R.id.userLogo to UserInfoActivity::class.java, R.id.tvWenZhang to PushArticleListActivity::class.java,
        R.id.tvLikeShop to CollectionShopActivity::class.java, R.id.mIsVip to VipActivity::class.java,
        R.id.tvFeedBack to FeedBackActivity::class.java, R.id.tvAbout to AboutUsActivity::class.java,
        R.id.tvSetting to StringActivity::class.java,
    )

    @Test
    fun `J16 Me tab sends a logged-out user to login, shows the user and opens each entry`() {
        val (out, _) = openMe()
        // Logged out, every entry, tvShop included, must start LoginActivity instead of its own
        // screen.
        for (id in meEntries.keys + R.id.tvShop) {
            out.click(id)
            assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
        }

        loginAs("13800041601")
        val (main, me) = openMe()
        val name = me.requireView().findViewById<TextView>(R.id.userName)
        // A fresh account from loginAs shows the name "默认用户" (default user) once its profile has
        // loaded.
        idleUntil("default name") { name.text.toString() == "默认用户" }
        for ((id, screen) in meEntries) {
            main.click(id)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        main.click(R.id.tvShop)
        // tvShop shows a CleanMDialog2 whose text contains a number; its tvClean button copies
        // exactly that number to the clipboard and closes the dialog.
        val dialog = ShadowDialog.getLatestDialog() as CleanMDialog2
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tvShowContent).text.contains("12345678901"))
        dialog.findViewById<TextView>(R.id.tvClean).performClick()
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        assertEquals("12345678901", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun `J17 profile avatar picked, uploaded and saved, nickname changed, Me tab follows`() {
        val phone = "13800041701"
        loginAs(phone)
        val (_, me) = openMe()
        val meName = me.requireView().findViewById<TextView>(R.id.userName)
        val meLogo = me.requireView().findViewById<ImageView>(R.id.userLogo)
        idleUntil("Me tab loaded") { meName.text.toString() == "默认用户" }
        val info = open(UserInfoActivity::class.java)
        val infoName = info.findViewById<TextView>(R.id.by_user_name)
        idleUntil("profile loaded") { infoName.text.toString() == "默认用户" }

        // With storage and camera already granted, the avatar tap goes straight to the picker
        // instead of asking for permissions.
        shadowOf(info.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        info.click(R.id.userLogo)
        // The picker is started for a result with request code 100, and the answer below is sent
        // back through that same intent.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(100, pick.requestCode)
        val photo = File(info.cacheDir, "face.png")
        // A 16×16 RGB PNG written to the cache directory is the chosen photo; LocalMedia points
        // both path and realPath at it.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", photo)
        val media = LocalMedia().apply { path = photo.path; realPath = photo.path; mimeType = "image/png" }
        // The Me tab's current drawable is kept so that the test can tell, by identity, when the
        // avatar has been replaced.
        val before = meLogo.drawable
        // PictureSelector.putIntentResult builds the picker's result data; receiving it sets off
        // the upload and the profile save.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        idleUntil("avatar saved") { toast() == "头像修改成功" }
        // The saved headPic must be a URL under the backend's "files/" path, and the last upload
        // must hold exactly the photo's bytes.
        val headPic = Stand.backend.userByPhone(phone)!!.headPic
        assertTrue(headPic.startsWith(Stand.backend.baseUrl + "files/"))
        assertTrue(Stand.backend.uploads().last().bytes.contentEquals(photo.readBytes()))
        // The Me tab, which is already open, must show the new avatar without being reopened.
        idleUntil("Me tab avatar follows") { meLogo.drawable !== before }

        info.click(R.id.rlChangeName)
        val change = follow(info, ChangeNameActivity::class.java)
        // An empty name is refused with "请输入你要修改的名称" (enter the new name); once saved, the name
        // must show in the backend, on the profile screen and on the Me tab.
        change.click(R.id.getCode)
        assertEquals("请输入你要修改的名称", toast())
        change.type(R.id.etName, "小雨")
        change.click(R.id.getCode)
        idleUntil("name saved") { toast() == "名称修改成功" }
        assertTrue(change.isFinishing)
        assertEquals("小雨", Stand.backend.userByPhone(phone)!!.nickname)
        assertEquals("小雨", infoName.text.toString())
        assertEquals("小雨", meName.text.toString())
    }

    @Test
    fun `J17 J19 without network the profile opens, and logout shows the error and keeps the user signed in`() {
        loginAs("13800041702")
        // The offline error toast is expected to contain the backend's port, which is how it is
        // told apart from any other toast.
        val port = Stand.backend.port.toString()
        // With the network cut, the profile still opens; confirming logout with tvCel only shows
        // the error, leaves settings open, and the login state survives the block.
        offline {
            open(UserInfoActivity::class.java)
            val settings = open(StringActivity::class.java)
            settings.click(R.id.logout)
            (ShadowDialog.getLatestDialog() as LogOutDialog).findViewById<TextView>(R.id.tvCel).performClick()
            idleUntil("error shown") { toast()?.contains(port) == true }
            assertFalse(settings.isFinishing)
        }
        assertTrue(AppHelper.isLogin())
    }

    @Test
    fun `J18 account security binds and unbinds phone and WeChat`() {
        val phone = "13800041801"
        val newPhone = "13800041802"
        loginAs(phone)
        val security = open(SetPwdActivity::class.java)
        // Signed in by phone alone, the security screen shows the phone bound ("已绑定") and WeChat
        // unbound ("未绑定").
        assertEquals("已绑定" to "未绑定", security.text(R.id.byPhone) to security.text(R.id.byWx))
        security.click(R.id.rlBindPhone)
        val bound = follow(security, BindPhoneActivity::class.java)
        assertEquals("解除绑定", bound.text(R.id.getCode))
        bound.click(R.id.getCode)
        // While the phone is the only way in, unbinding is blocked by a Tips2Dialog that says so;
        // its di button closes it.
        val only = ShadowDialog.getLatestDialog() as Tips2Dialog
        assertTrue(only.findViewById<TextView>(R.id.tvShowContent).text.startsWith("手机号是您目前登录的唯一方式"))
        only.findViewById<TextView>(R.id.di).performClick()

        security.click(R.id.rlBindWx)
        val wx = follow(security, BingWxActivity::class.java)
        assertEquals("您暂未绑定微信", wx.text(R.id.byPhone))
        // The bind screen writes "BingWx" before the WeChat answer arrives; the OK answer with the
        // code for "wx-j18" binds that openid to the phone's user.
        wx.click(R.id.getCode)
        assertEquals("BingWx", MkvHelper.getString("is_bind_wx"))
        wechatAnswers(BaseResp.ErrCode.ERR_OK, Stand.backend.wxAuthCode("wx-j18"))
        idleUntil("WeChat bound") { toast() == "微信绑定成功" }
        assertEquals("您已绑定微信", wx.text(R.id.byPhone))
        assertEquals(Stand.backend.openidOf("wx-j18"), Stand.backend.userByPhone(phone)!!.openid)

        // Once WeChat is bound, unbinding the phone goes ahead: confirming the TipsDialog leads to
        // UnCodeActivity, which sends an SMS code, and the right code clears the mobile field of
        // the user found by openid.
        val unbindPhone = open(BindPhoneActivity::class.java)
        unbindPhone.click(R.id.getCode)
        (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<TextView>(R.id.que).performClick()
        val unCode = follow(unbindPhone, UnCodeActivity::class.java)
        // Both the stored code and the toast are awaited, because the code is read from the
        // backend on the next line.
        idleUntil("code sent for unbinding") { Stand.backend.lastSmsCode(phone) != null && toast() == "验证码已发送" }
        unCode.findViewById<VerificationView>(R.id.verificationView).setText(Stand.backend.lastSmsCode(phone))
        idleUntil("phone unbound") { toast() == "手机号解绑成功" }
        assertTrue(unCode.isFinishing)
        assertFalse(AppHelper.getIsBindPhone)
        val openid = Stand.backend.openidOf("wx-j18")
        assertEquals("", Stand.backend.userByOpenid(openid)!!.mobile)

        // After the unbind, the same screen offers "立即绑定" (bind now), leading to LoginActivity2
        // for the new number and then LoginCodeActivity2.
        val bindPhone = open(BindPhoneActivity::class.java)
        assertEquals("立即绑定", bindPhone.text(R.id.getCode))
        bindPhone.click(R.id.getCode)
        val enter = follow(bindPhone, LoginActivity2::class.java)
        enter.type(R.id.loginphoneNum, newPhone)
        enter.click(R.id.getCode)
        val bindCode = open(LoginCodeActivity2::class.java, idleUntilStarted(enter, LoginCodeActivity2::class.java))
        // The number entry screen finishes as soon as the code screen starts.
        assertTrue(enter.isFinishing)
        bindCode.findViewById<VerificationView>(R.id.verificationView).setText(Stand.backend.lastSmsCode(newPhone))
        // The right code returns to BindPhoneActivity and sets the new number on the user found by
        // the same openid.
        idleUntilStarted(bindCode, BindPhoneActivity::class.java)
        assertEquals("手机号绑定成功", toast())
        assertEquals(newPhone, Stand.backend.userByOpenid(openid)!!.mobile)
        assertTrue(AppHelper.getIsBindPhone)

        // Unbinding WeChat after a TipsDialog confirm clears the openid, and the security screen
        // goes back to phone bound, WeChat unbound.
        val unbindWx = open(BingWxActivity::class.java)
        unbindWx.click(R.id.getCode)
        (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<TextView>(R.id.que).performClick()
        idleUntil("WeChat unbound") { toast() == "微信解绑成功" }
        assertEquals("您暂未绑定微信", unbindWx.text(R.id.byPhone))
        assertEquals("", Stand.backend.userByPhone(newPhone)!!.openid)
        val after = open(SetPwdActivity::class.java)
        assertEquals("已绑定" to "未绑定", after.text(R.id.byPhone) to after.text(R.id.byWx))
    }

    @Test
    fun `J19 settings rows, cache cleaning, logout and close-account notice`() {
        val phone = "13800041901"
        loginAs(phone)
        // The token is kept so that the end of the session on the backend side can be checked
        // after logout.
        val token = AppHelper.getUserToken
        val (main, me) = openMe()
        val meName = me.requireView().findViewById<TextView>(R.id.userName)
        idleUntil("Me tab loaded") { meName.text.toString() == "默认用户" }
        val settings = open(StringActivity::class.java)
        for ((id, screen) in listOf(R.id.tvNum to SetPwdActivity::class.java, R.id.tvUserInfo to UserInfoActivity::class.java,
            R.id.tvPhone to CloseAccountActivity::class.java)) {
            settings.click(id)
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
        // tvUser and tvYinsi both open WebActivity and differ only in WEB_JUMP_TYPE, 2 and 1; the
        // default 0 makes a missing extra fail the check.
        for ((id, type) in listOf(R.id.tvUser to 2, R.id.tvYinsi to 1)) {
            settings.click(id)
            val web = shadowOf(settings).nextStartedActivity
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            assertEquals(type, web.getIntExtra("WEB_JUMP_TYPE", 0))
        }

        // Emptying the cache directory and writing a single 2048-byte file makes the reported size
        // exact: 2048 / 1024 = 2.00, shown as "2.00KB".
        settings.cacheDir.listFiles()!!.forEach { it.deleteRecursively() }
        val junk = File(settings.cacheDir, "junk.bin").apply { writeBytes(ByteArray(2048)) }
        settings.click(R.id.tvClean)
        val clean = ShadowDialog.getLatestDialog() as CleanMDialog
        assertEquals("缓存共计:2.00KB是否清理?", clean.findViewById<TextView>(R.id.tvShowContent).text.toString())
        // Confirming deletes the file and closes the dialog.
        clean.findViewById<TextView>(R.id.tvClean).performClick()
        assertFalse(junk.exists())
        assertFalse(clean.isShowing)

        // Logout while online starts LoginActivity, ends the token on the backend and clears the
        // login state; the Me tab that is already open switches to "暂未登陆" (not logged in), and
        // MainActivity finishes as well.
        settings.click(R.id.logout)
        val logout = ShadowDialog.getLatestDialog() as LogOutDialog
        logout.findViewById<TextView>(R.id.tvCel).performClick()
        idleUntilStarted(settings, LoginActivity::class.java)
        assertEquals("退出登录成功", toast())
        assertFalse(Stand.backend.isTokenLive(token))
        assertTrue(settings.isFinishing)
        assertFalse(AppHelper.isLogin())
        assertEquals("暂未登陆", meName.text.toString())
        assertTrue(main.isFinishing)

        val close = open(CloseAccountActivity::class.java)
        close.click(R.id.ok)
        // The close-account notice appears only after a delay: it is not shown after 1000 ms of
        // idling, but it is after a further 300 ms.
        idleFor(1000)
        assertNotEquals("账号申请已提交,请等待七个工作日", toast())
        idleFor(300)
        assertEquals("账号申请已提交,请等待七个工作日", toast())
    }
}
