/*
 * Tests that a session ended elsewhere or a member-only answer reaches whichever screen Android
 * reports as the top activity. onTop sets that report through the shadow ActivityManager's task
 * list before the network answer arrives. The first test makes the app's token stale by signing in
 * again through the API, then opens MainActivity, whose user refresh triggers the LoginDialog; the
 * second calls addProduct directly and expects OpenVipDialog. Screens are destroyed at the end so
 * they do not outlive the test.
 */
package ixledor.luftraveler.lxm

import android.app.ActivityManager
import android.app.Activity
import android.content.Context
import android.widget.TextView
import backend.LOGIN_INVALID_MSG
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.AppHelper
import ixledor.luftraveler.lxm.activity.AboutUsActivity
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.dialog.LoginDialog
import ixledor.luftraveler.lxm.dialog.OpenVipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J15: answers that end the session or ask for membership reach the screen on top only. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /** The host's part: Android reports [top] as the task's top activity. */
    private fun onTop(top: Activity) {
        // The shadow ActivityManager reports a single task whose top activity is [top].
        val am = top.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = top.componentName }))
    }

    @Test
    fun `J15 a session ended elsewhere logs out and shows LoginDialog on the top screen only`() {
        // A second sign-in for the same phone must happen after loginAs so that the token
        // AppHelper holds is the stale one.
        loginAs("13800000151")
        // Signing in again elsewhere kills the token the app holds.
        NetManger.mService.getCode("13800000151").blockingFirst()
        NetManger.mService.byPhone(Stand.backend.lastSmsCode("13800000151")!!, "13800000151").blockingFirst()

        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        onTop(about.get())
        // MainActivity is built after onTop, so the reported top stays AboutUsActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup() // refreshes the user with the dead token
        idleUntil("login dialog") { ShadowDialog.getLatestDialog() is LoginDialog }

        val shown = ShadowDialog.getShownDialogs().filterIsInstance<LoginDialog>()
        // Exactly one LoginDialog must be shown, and it must be attached to the top screen rather
        // than to MainActivity.
        assertEquals(listOf(about.get()), shown.map { it.mContext })
        assertTrue(shown.single().isShowing)
        assertEquals(LOGIN_INVALID_MSG, shown.single().findViewById<TextView>(R.id.show).text.toString())
        assertFalse(AppHelper.isLogin())
        main.destroy()
        about.destroy()
    }

    @Test
    fun `J15 a members-only answer shows OpenVipDialog`() {
        loginAs("13800000152")
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        onTop(about.get())
        // The call has no screen of its own, yet its member-only answer must still show the dialog
        // on top; the user stays signed in.
        NetManger.mService.addProduct(Stand.backend.products().first().id).blockingFirst()
        idleUntil("vip dialog") { ShadowDialog.getLatestDialog() is OpenVipDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(AppHelper.isLogin())
        about.destroy()
    }
}
