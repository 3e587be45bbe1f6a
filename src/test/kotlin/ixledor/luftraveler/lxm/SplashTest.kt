/*
 * Tests the first-launch path: SplashActivity1 receives the launcher intent and hands over to
 * SplashActivity, which shows CompAppDialog until consent is saved in PictureSelector's SPUtils.
 * After consent a countdown starts MainActivity, and a later launch skips the dialog. The second
 * test checks that the dialog's agreement links open WebActivity with their page type while the
 * dialog stays open. firstLaunch clears the saved flag so each test begins as a first launch.
 */
package ixledor.luftraveler.lxm

import android.content.Intent
import android.widget.TextView
import com.luck.picture.lib.tools.SPUtils
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.activity.SplashActivity
import ixledor.luftraveler.lxm.activity.SplashActivity1
import ixledor.luftraveler.lxm.activity.WebActivity
import ixledor.luftraveler.lxm.dialog.CompAppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1: launch from the launcher, consent dialog, countdown to the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /**
     * Runs before each test to clear the consent flag left in the shared preferences map.
     */
    @Before
    fun firstLaunch() {
        // PictureSelector's SPUtils keeps its preferences in a static map across tests.
        SPUtils.getInstance().remove("IS_SHOW_CMMP_DIALOG")
    }

    /** Starts the launcher activity as Android would and follows it to SplashActivity. */
    private fun launch(): SplashActivity {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches how the launcher starts the app.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val first = Robolectric.buildActivity(SplashActivity1::class.java, launcher).setup().get()
        // The launcher activity only forwards: it must be finishing and must have started
        // SplashActivity.
        assertTrue(first.isFinishing)
        val next = shadowOf(first).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // SplashActivity is built with the exact forwarded intent.
        return Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
    }

    @Test
    fun `J1 first launch asks consent, agree counts down to MainActivity, later launch skips it`() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as CompAppDialog
        assertTrue(dialog.isShowing)

        // tvCel is the view clicked to agree; it must close the dialog and store the consent flag.
        dialog.findViewById<TextView>(R.id.tvCel).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SPUtils.getInstance().getBoolean("IS_SHOW_CMMP_DIALOG"))
        // Nothing starts right away: MainActivity waits for the countdown.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Four seconds of main-looper time cover the countdown.
        idleFor(4_000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // Clearing the recorded dialogs, so any dialog on the next launch would show up as the
        // latest one.
        ShadowDialog.reset()
        val again = launch()
        // The stored flag makes the second launch skip the dialog and go straight to the
        // countdown.
        assertNull(ShadowDialog.getLatestDialog())
        idleFor(4_000)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun `J1 agreement links open WebActivity with their page type`() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as CompAppDialog
        // The user agreement link sends WEB_JUMP_TYPE 2 and the privacy link sends 1; 0 is the
        // default when the extra is missing.
        dialog.findViewById<TextView>(R.id.user).performClick()
        val user = shadowOf(splash).nextStartedActivity
        assertEquals(WebActivity::class.java.name, user.component!!.className)
        assertEquals(2, user.getIntExtra("WEB_JUMP_TYPE", 0))
        dialog.findViewById<TextView>(R.id.yinsi).performClick()
        assertEquals(1, shadowOf(splash).nextStartedActivity.getIntExtra("WEB_JUMP_TYPE", 0))
        // Opening a link must not close the consent dialog.
        assertTrue(dialog.isShowing)
    }
}
