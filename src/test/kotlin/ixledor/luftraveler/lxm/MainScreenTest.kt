/*
 * Robolectric tests of the main activity. Each test builds MainActivity through an
 * ActivityController and drives its CommonTabLayout by clicking the tab views. They check the
 * fragments tagged in the fragment manager, the start-up refresh of the stored nickname and brand
 * map, the two-press back exit, the selected tab kept across recreation, and start-up while
 * offline. Values the app shows are compared with what NetManger.mService returns when the test
 * calls it directly. The first and third tests sign in a phone number before building the
 * activity; the second does not.
 */
package ixledor.luftraveler.lxm

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.SaveMapUtils
import com.flyco.tablayout.CommonTabLayout
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.fragment.BigFenLeiFragment
import ixledor.luftraveler.lxm.fragment.HomeFragment
import ixledor.luftraveler.lxm.fragment.MeFragment
import ixledor.luftraveler.lxm.fragment.PeiLaoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J2: the main screen's tabs, start-up refreshes, back-to-exit and recreation. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun `J2 tabs switch fragments, user and brands refresh, back twice exits`() {
        loginAs("13800000021")
        // Renames the user on the backend before the activity exists, so the later nickname check
        // can only pass if start-up fetches user info again.
        NetManger.mService.byUserName("改过的名字").blockingFirst()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idleUntil("user info refreshed") { AppHelper.getNickName == "改过的名字" }
        idleUntil("brand map") { SaveMapUtils.getMap().isNotEmpty() }
        // The brand map is keyed by the brand id as a string and holds the brand's nameEn; only
        // the first brand of the backend's list is checked.
        val brand = NetManger.mService.getBrand().blockingFirst().data.first()
        assertEquals(brand.nameEn, SaveMapUtils.getMap()[brand.id.toString()])

        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        assertEquals(4, tabs.tabCount)
        val fm = main.supportFragmentManager
        val home = fm.findFragmentByTag("home") as HomeFragment
        // Tab indices 1 to 3 pair with the fragment tags discovery, hot and mine; after each click
        // the home fragment must be hidden, not removed.
        for ((index, tag) in listOf(1 to "discovery", 2 to "hot", 3 to "mine")) {
            tabs.tab(index).performClick()
            idleFor(100)
            assertEquals(index, tabs.currentTab)
            assertTrue(fm.findFragmentByTag(tag)!!.isVisible)
            assertTrue(home.isHidden)
        }
        assertTrue(fm.findFragmentByTag("discovery") is BigFenLeiFragment)
        assertTrue(fm.findFragmentByTag("hot") is PeiLaoFragment)
        tabs.tab(0).performClick()
        idleFor(100)
        // assertSame shows that going back to tab 0 shows the same home instance rather than a new
        // one.
        assertSame(home, fm.findFragmentByTag("home"))
        assertTrue(home.isVisible)
        assertTrue((fm.findFragmentByTag("mine") as MeFragment).isHidden)
        // Exactly one fragment of each of the four classes after every switch, so repeated tab
        // clicks added no duplicates.
        for (kind in listOf(HomeFragment::class, BigFenLeiFragment::class, PeiLaoFragment::class, MeFragment::class))
            assertEquals(1, fm.fragments.count { kind.isInstance(it) })

        // The first back press is consumed and only shows the exit toast; the second, sent with no
        // idling in between, must finish the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun `J2 the selected tab survives recreation`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<CommonTabLayout>(R.id.tab_layout).tab(2).performClick()
        idleFor(100)
        // recreate() hands back a new activity instance, so the tab layout and fragments are
        // looked up again on it.
        val again = controller.recreate().get()
        assertEquals(2, again.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
        assertTrue(again.supportFragmentManager.fragments.any { it is PeiLaoFragment && it.isVisible })
    }

    @Test
    fun `J2 without network the main screen still opens for a signed-in user`() {
        loginAs("13800000023")
        offline {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idleFor(100)
            assertEquals(0, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
        }
        // Checked after the offline block: failed requests while offline must not sign the user
        // out.
        assertTrue(AppHelper.isLogin())
    }
}

/** A CommonTabLayout's tab view: its tabs sit in the LinearLayout that is its first child. */
fun CommonTabLayout.tab(index: Int): View = (getChildAt(0) as ViewGroup).getChildAt(index)
