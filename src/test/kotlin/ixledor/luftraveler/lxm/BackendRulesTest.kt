/*
 * Checks the rules of Stand.backend's API through the app's own NetManger.mService, using blocking
 * calls and no screens. The tests cover product search filtering, sorting and paging, a single
 * live session per user, and SMS codes that are checked and used once.
 */
package ixledor.luftraveler.lxm

import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.net.ResponseConvertFactory
import com.drarelix.commontres.util.AppHelper
import me.leefeng.libverify.VerificationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in's rules that the jobs rest on, reached through the app's own ApiService. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {
    /**
     * Reads Stand.backend only so that it is set up by the time a call is made; the value of the
     * let is dropped in favour of NetManger.mService.
     */
    private val api get() = Stand.backend.let { NetManger.mService }

    /**
     * Wraps getCategorizedGoodModel with the unused filters left null; by default it sorts by id
     * in pages of 50, and the first assertion needs every product to fit in that first page.
     */
    private fun search(title: String? = null, field: String = "id", type: String? = null, page: Int = 1, size: Int = 50,
                       brand: String? = null, count: String? = null) =
        api.getCategorizedGoodModel(title, field, type, page, size, null, null, brand, null, count, null, null, null).blockingFirst()

    @Test
    fun `J4 J6 search filters, sorts and pages`() {
        val all = search().data.list
        assertEquals(Stand.backend.products().size, all.size)
        // With no sort type given, the id sort comes back descending.
        assertEquals(all.map { it.id }.sortedDescending(), all.map { it.id })
        val asc = search(field = "componentCount", type = "asc").data.list.map { it.componentCount }
        assertEquals(asc.sorted(), asc)

        val first = Stand.backend.products().first()
        assertTrue(search(brand = first.brandId.toString()).data.list.all { it.brandId == first.brandId })
        assertTrue(search(title = first.nameEn).data.list.any { it.id == first.id })
        val n = first.ingredients.size
        // count is a "min-max" range, so with n = 5 the filter sent is "5-5" and only
        // five-ingredient products must come back.
        assertTrue(search(count = "$n-$n").data.list.all { it.componentCount == n })

        // The ids from three pages of 4 must match the full list in the same order.
        val pages = (1..3).flatMap { search(page = it, size = 4).data.list.map { p -> p.id } }
        assertEquals(all.map { it.id }, pages.take(all.size))
        assertTrue(search(page = 99, size = 4).data.list.isEmpty())
    }

    @Test
    fun `J15 J19 signing in again ends the earlier session and logout ends the current one`() {
        loginAs("13800000301")
        val first = AppHelper.getUserToken
        loginAs("13800000301")
        val second = AppHelper.getUserToken
        assertNotEquals(first, second)
        assertFalse(Stand.backend.isTokenLive(first))
        assertEquals(200, api.getUserOut().blockingFirst().code)
        assertFalse(Stand.backend.isTokenLive(second))
        assertEquals(ResponseConvertFactory.LOGIN_INVALID_CODE, api.getUserInfo().blockingFirst().code)
    }

    @Test
    fun `J13 SMS codes are checked, and a new code makes the old one stale`() {
        val phone = "13800000302"
        api.getCode(phone).blockingFirst()
        val old = Stand.backend.lastSmsCode(phone)!!
        assertEquals(VerificationView.CODE_LENGTH, old.length)
        val wrong = if (old == "000000") "111111" else "000000"
        assertEquals("验证码错误", api.byPhone(wrong, phone).blockingFirst().msg)
        api.getCode(phone).blockingFirst()
        // The old code is checked only when the new one differs from it by chance; in that case it
        // must be refused with 400.
        if (Stand.backend.lastSmsCode(phone) != old) assertEquals(400, api.byPhone(old, phone).blockingFirst().code)
        assertEquals(200, api.byPhone(Stand.backend.lastSmsCode(phone)!!, phone).blockingFirst().code)
        // A code works once: reusing the code that just logged in is refused.
        assertEquals(400, api.byPhone(Stand.backend.lastSmsCode(phone)!!, phone).blockingFirst().code)
    }
}
