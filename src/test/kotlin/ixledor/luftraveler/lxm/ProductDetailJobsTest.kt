/*
 * Robolectric tests of product details, typed-ingredient analysis, the compare list with its
 * side-by-side view, and the collections list. Tests sign in, or also grant membership through
 * member(), prepare state with NetManger.mService calls and Stand.backend, build the activity,
 * then wait on idleUntil conditions before checking views, toasts, started intents and backend
 * state. Started activities are not launched by themselves: the test takes the intent from
 * shadowOf(...).nextStartedActivity and builds the next screen from it. The oddRatio fixture
 * reaches the details page through the SHOP_INFO bus event and the comparison screen through an
 * intent extra, and both must show the same six texts.
 */
package ixledor.luftraveler.lxm

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.util.SendBus
import com.google.gson.Gson
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.AppHelper
import ixledor.luftraveler.lxm.activity.AddProductComparisonActivity
import ixledor.luftraveler.lxm.activity.BrandActivity
import ixledor.luftraveler.lxm.activity.CollectionShopActivity
import ixledor.luftraveler.lxm.activity.HapPeiLaoFenXiActivity
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.ProductComparisonActivity
import ixledor.luftraveler.lxm.activity.ProductDetailsActivity
import ixledor.luftraveler.lxm.activity.TheTwoContrastActivity
import ixledor.luftraveler.lxm.dialog.OpenVipDialog
import ixledor.luftraveler.lxm.fragment.GoodCompositionFragment
import ixledor.luftraveler.lxm.fragment.HarmfulIngredientsFragment
import ixledor.luftraveler.lxm.fragment.OtherIngredientsFragment
import ixledor.luftraveler.lxm.fragment.ProductDescriptionFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J9–J12: product details, ingredient analysis, comparison and collections. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailJobsTest {

    @Before
    fun standUp() {
        // Only evaluates Stand.backend and discards the value, so what matters is that the access
        // happens before each test body.
        Stand.backend
    }

    /**
     * setup() takes the activity through create, start and resume; the product id travels as a
     * String extra named shopId.
     */
    private fun details(id: String) = Robolectric.buildActivity(ProductDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("shopId", id)).setup().get()

    /**
     * Membership is granted to expire 86,400,000 ms (one day) from now, and user info is fetched
     * again afterwards so AppHelper holds the member state; reversing these two calls would store
     * the old, non-member info.
     */
    private fun member(phone: String) {
        loginAs(phone)
        Stand.backend.makeMember(phone, System.currentTimeMillis() + 86_400_000L)
        AppHelper.setUserInfo(NetManger.mService.getUserInfo().blockingFirst())
    }

    /**
     * Counts the BaseQuickAdapter's data list, so header views are not included; the cast fails
     * for any other adapter type.
     */
    private fun RecyclerView.count() = (adapter as BaseQuickAdapter<*, *>).data.size

    /** Product [id] as the backend answers it, but with [ratio] as its componentRatioJson. */
    private fun withRatio(id: String, ratio: String): ShopInfoModel {
        // Round-tripping through a Gson JsonTree replaces only componentRatioJson inside the data
        // object and keeps every other field the backend returned for product id.
        val json = Gson().toJsonTree(NetManger.mService.getShopInfo(id).blockingFirst()).asJsonObject
        json.getAsJsonObject("data").addProperty("componentRatioJson", ratio)
        return Gson().fromJson(json, ShopInfoModel::class.java)
    }

    /** A ratio whose natural count has no "(…)" part and whose synthetic count is missing. */
    private val oddRatio = """{"natural_ratio":"4","unknown_ratio":"1 (20%)"}"""

    /**
     * Paired by index with oddRatioShown: three count texts first, then three percentage texts.
     */
    private val ratioViews = listOf(R.id.eg_green_text_num, R.id.eg_yellow_text_num, R.id.eg_gray_text_num,
        R.id.tvGreenText, R.id.tvYellow2Text, R.id.tvGrayText)

    /**
     * With natural 4, synthetic 0 and other 1, the expected 80% equals 4 of the 5 counted items,
     * and 20% matches the bracket given for the other count.
     */
    private val oddRatioShown = listOf("自然 4", "合成 0", "其他 1", "80%", "0%", "20%")

    @Test
    fun `J9 product details fill all pages, like and compare for a member`() {
        // Signed out, the compare button asks the user to log in and a click starts LoginActivity.
        val out = details("1")
        assertEquals("去登陆", out.findViewById<TextView>(R.id.isadd).text.toString())
        out.findViewById<View>(R.id.isadd).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)

        loginAs("13800005309")
        val plain = details("1")
        idleUntil("product") { plain.findViewById<TextView>(R.id.mTitelName).text.isNotEmpty() }
        // Signed in without membership, liking a product opens OpenVipDialog instead of saving it.
        plain.findViewById<View>(R.id.ll_like).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is OpenVipDialog)

        Stand.backend.makeMember("13800005309", System.currentTimeMillis() + 86_400_000L)
        AppHelper.setUserInfo(NetManger.mService.getUserInfo().blockingFirst())
        val page = details("1")
        idleUntil("product") { page.findViewById<TextView>(R.id.mTitelName).text.isNotEmpty() }
        val shop = NetManger.mService.getShopInfo("1").blockingFirst().data
        assertEquals(shop.productNameCn, page.text(R.id.mTitelName))
        assertEquals(shop.brandName, page.text(R.id.brand))
        assertEquals(shop.countryName, page.text(R.id.city))
        // The category text for product 1 is a fixed expectation, not read from the service
        // response.
        assertEquals("护肤-精华", page.text(R.id.product))
        val frags = page.supportFragmentManager.fragments
        val dec = frags.first { it is ProductDescriptionFragment }.requireView().findViewById<RecyclerView>(R.id.dataRv)
        // The description list's header holds the description text and the ratio bars checked
        // below.
        val header = (dec.adapter as BaseQuickAdapter<*, *>).headerLayout!!
        assertEquals(shop.descriptionCn, header.text(R.id.prodect_dec))
        for (id in listOf(R.id.tvBlueText, R.id.tvYellowText, R.id.tvRedText, R.id.tvGreenText, R.id.tvYellow2Text, R.id.tvGrayText))
            assertTrue(header.text(id).endsWith("%"))
        assertTrue(header.text(R.id.blue_text_num).startsWith("轻度危害 "))
        assertTrue(header.text(R.id.eg_green_text_num).startsWith("自然 "))
        // Product 1's backend data yields exactly six other-ingredient rows; the harmful and good
        // lists only need to be non-empty.
        assertEquals(6, frags.first { it is OtherIngredientsFragment }.requireView().findViewById<RecyclerView>(R.id.dataRv).count())
        assertTrue(frags.first { it is HarmfulIngredientsFragment }.requireView().findViewById<RecyclerView>(R.id.dataRv).count() > 0)
        assertTrue(frags.first { it is GoodCompositionFragment }.requireView().findViewById<RecyclerView>(R.id.dataRv).count() > 0)

        // Liking then unliking must toggle both the label and the backend's collected list, from
        // [1] back to empty.
        page.findViewById<View>(R.id.ll_like).performClick()
        idleUntil("liked") { page.text(R.id.tv_like) == "取消收藏" }
        val me = Stand.backend.userByPhone("13800005309")!!.id
        assertEquals(listOf(1), Stand.backend.collected(me))
        page.findViewById<View>(R.id.ll_like).performClick()
        idleUntil("unliked") { page.text(R.id.tv_like) == "收藏" }
        assertEquals(emptyList<Int>(), Stand.backend.collected(me))
        // Adding to the comparison puts the running count in the button label.
        page.findViewById<View>(R.id.isadd).performClick()
        idleUntil("compare count") { page.text(R.id.isadd) == "添加比较(1)" }
        assertEquals("已加入对比", ShadowToast.getTextOfLatestToast())

        // An id the backend has no product for must end in the empty view.
        val none = details("999")
        idleUntil("empty view") { none.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
    }

    @Test
    fun `J9 a ratio without its bracket or with an origin missing still fills the description bars`() {
        loginAs("13800005319")
        val page = details("1")
        idleUntil("product") { page.findViewById<TextView>(R.id.mTitelName).text.isNotEmpty() }
        val dec = page.supportFragmentManager.fragments.first { it is ProductDescriptionFragment }.requireView()
        val header = (dec.findViewById<RecyclerView>(R.id.dataRv).adapter as BaseQuickAdapter<*, *>).headerLayout!!
        // Before injecting the odd ratio the synthetic label differs from the expected value, so
        // the later check proves the bus event rewrote it.
        assertTrue(header.text(R.id.eg_yellow_text_num) != "合成 0")
        // The check right after sendBus does no idling, so the header views must already be
        // updated when sendBus returns.
        SendBus.sendBus("SHOP_INFO", withRatio("1", oddRatio))
        assertEquals(oddRatioShown, ratioViews.map { header.text(it) })
    }

    @Test
    fun `J9 without network the details page of a signed-in user shows its empty view`() {
        loginAs("13800005329")
        offline {
            val page = details("1")
            idleUntil("empty view") { page.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        }
    }

    @Test
    fun `J10 typed ingredients are analysed on the comparison screen`() {
        loginAs("13800005310")
        val fenXi = Robolectric.buildActivity(HapPeiLaoFenXiActivity::class.java).setup().get()
        val ed = fenXi.findViewById<EditText>(R.id.ed)
        // An empty field gives a toast and starts no analysis.
        fenXi.findViewById<View>(R.id.sub).performClick()
        assertEquals("请输入配料~", ShadowToast.getTextOfLatestToast())
        ed.setText("不存在的配料")
        fenXi.findViewById<View>(R.id.sub).performClick()
        idleUntil("no-data toast") { ShadowToast.getTextOfLatestToast() == "暂无相关配料数据" }
        // Mixes a full-width comma and an ASCII comma; the three rows expected on the next screen
        // show that both split names.
        ed.setText("水，甘油,Fragrance")
        fenXi.findViewById<View>(R.id.sub).performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line can still take it.
        idleUntil("analysis") { shadowOf(fenXi).peekNextStartedActivity() != null }
        val next = shadowOf(fenXi).nextStartedActivity
        assertEquals(ProductComparisonActivity::class.java.name, next.component!!.className)
        val shown = Robolectric.buildActivity(ProductComparisonActivity::class.java, next).setup().get()
        assertEquals(3, shown.findViewById<RecyclerView>(R.id.dataRv).count())
        assertTrue(shown.findViewById<RecyclerView>(R.id.mNoRecyclerView).count() > 0)
        assertTrue(shown.findViewById<RecyclerView>(R.id.mGoodRecyclerView).count() > 0)
        assertTrue(shown.text(R.id.tvBlueText).endsWith("%"))
        assertTrue(shown.text(R.id.eg_green_text_num).startsWith("自然 "))

        // ProductComparisonActivity also accepts a ShopInfoModel as the Serializable bean inside a
        // bundle extra; here it is product 2 carrying the odd ratio.
        val odd = Intent(RuntimeEnvironment.getApplication(), ProductComparisonActivity::class.java)
            .putExtra("bundle", Bundle().apply { putSerializable("bean", withRatio("2", oddRatio)) })
        val oddShown = Robolectric.buildActivity(ProductComparisonActivity::class.java, odd).setup().get()
        assertEquals(oddRatioShown, ratioViews.map { oddShown.text(it) })
    }

    @Test
    fun `J11 compare list, two checked open the side-by-side view`() {
        member("13800005311")
        // Three products go on the compare list through the service before the screen opens, so
        // the list must show three rows.
        for (id in listOf(2, 5, 7)) NetManger.mService.addProduct(id).blockingFirst()
        val add = Robolectric.buildActivity(AddProductComparisonActivity::class.java).setup().get()
        val rv = add.findViewById<RecyclerView>(R.id.dataRv)
        idleUntil("compare list") { rv.count() == 3 }
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so each
        // check lays the list out before clicking the row's rl view, which toggles its tick.
        fun check(row: Int) { rv.layOut(6000); rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.rl).performClick() }
        val go = add.findViewById<View>(R.id.tvDuiBi)
        // One ticked row gives the pick-two toast; three ticked give the at-most-two toast.
        check(0)
        go.performClick()
        assertEquals("请选择2个产品对比", ShadowToast.getTextOfLatestToast())
        check(1); check(2)
        go.performClick()
        assertEquals("最多只能对比2个产品", ShadowToast.getTextOfLatestToast())
        // Unticking row 1 leaves rows 0 and 2, the products 2 and 7 passed on as idOne and idTwo.
        check(1)
        // A row's view bound again for another product, as when it is recycled, shows that product's tick.
        val row0 = rv.findViewHolderForAdapterPosition(0)!!
        // Rebinding row 0's holder to position 1, which is unticked, then back to 0 shows that the
        // tick follows the product's state, not the recycled view.
        rv.adapter!!.bindViewHolder(row0, 1)
        assertFalse(row0.itemView.findViewById<CheckBox>(R.id.check).isChecked)
        rv.adapter!!.bindViewHolder(row0, 0)
        assertTrue(row0.itemView.findViewById<CheckBox>(R.id.check).isChecked)
        go.performClick()
        val two = shadowOf(add).nextStartedActivity
        assertEquals(TheTwoContrastActivity::class.java.name, two.component!!.className)
        assertEquals("2" to "7", two.getStringExtra("idOne") to two.getStringExtra("idTwo"))
        val side = Robolectric.buildActivity(TheTwoContrastActivity::class.java, two).setup().get()
        idleUntil("both products") { side.text(R.id.brand1).isNotEmpty() && side.text(R.id.brand2).isNotEmpty() }
        // Both products are expected to carry the same brand and country texts, so the two sides
        // are checked against the same pair.
        assertEquals("品牌:玫朵" to "国家:法国", side.text(R.id.brand1) to side.text(R.id.city1))
        assertEquals("品牌:玫朵" to "国家:法国", side.text(R.id.brand2) to side.text(R.id.city2))
        val descriptions = listOf("2", "7").map { NetManger.mService.getShopInfo(it).blockingFirst().data.descriptionCn }
        assertEquals(descriptions, listOf(side.text(R.id.oneDec), side.text(R.id.twoDec)))
        // The add button on the compare list opens BrandActivity.
        add.findViewById<View>(R.id.add).performClick()
        assertEquals(BrandActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
    }

    @Test
    fun `J11 without network the compare list and the side-by-side view still open`() {
        member("13800005321")
        // The intent is built before going offline; the test passes if both screens open and the
        // compare list's loading closes without network.
        val two = Intent(RuntimeEnvironment.getApplication(), TheTwoContrastActivity::class.java).putExtra("idOne", "2").putExtra("idTwo", "7")
        offline {
            Robolectric.buildActivity(AddProductComparisonActivity::class.java).setup()
            idleUntil("loading closed") { idleFor(50); loadingClosed() }
            Robolectric.buildActivity(TheTwoContrastActivity::class.java, two).setup()
        }
    }

    @Test
    fun `J12 collections list liked products, refresh, page and open details`() {
        member("13800005312")
        // Products 3 and 8 are liked first, and two items on one page leave no more data to load.
        for (id in listOf(3, 8)) NetManger.mService.addLike(id).blockingFirst()
        val screen = Robolectric.buildActivity(CollectionShopActivity::class.java).setup()
        val liked = screen.get()
        val rv = liked.findViewById<RecyclerView>(R.id.rlData)
        idleUntil("collections") { rv.count() == 2 }
        val sm = liked.findViewById<SmartRefreshLayout>(R.id.slData)
        assertTrue(sm.noMoreData())
        // The test expects this second addLike(3) to drop product 3, so after refreshing only
        // product 8 is left.
        NetManger.mService.addLike(3).blockingFirst()
        sm.refresh()
        idleUntil("refreshed") { rv.count() == 1 }
        // Loading more must neither add nor duplicate rows.
        sm.loadMore()
        idleFor(100)
        idleUntil("page 2") { rv.count() == 1 }
        // Pausing and resuming makes the screen list again, and the single row must not be
        // duplicated.
        screen.pause().resume()
        idleUntil("listed again on return") { idleFor(50); loadingClosed() }
        assertEquals(1, rv.count())
        // The remaining row is product 8, so its click must open details with shopId 8.
        rv.clickRow(0)
        val open = shadowOf(liked).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, open.component!!.className)
        assertEquals("8", open.getStringExtra("shopId"))
    }

    @Test
    fun `J12 without network the collections close their loading and refresh indicators`() {
        member("13800005322")
        // Passes the refresh layout's id and a builder for the screen; the collections screen is
        // built inside the helper rather than here.
        closesIndicatorsOffline(R.id.slData) { Robolectric.buildActivity(CollectionShopActivity::class.java).setup().get() }
    }
}
