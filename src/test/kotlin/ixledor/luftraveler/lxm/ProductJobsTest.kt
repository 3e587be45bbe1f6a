/*
 * Robolectric tests that drive the home tab, the product search list, the category tabs, the
 * filtered goods list, the brand index and the ingredient tab against the backend held by Stand.
 * Each test builds a real screen, waits with idleUntil while network answers fill its adapter,
 * then clicks rows or views and checks the intent at the front of Robolectric's started-activity
 * queue, including its extras. Some tests sign in first with loginAs, and J6 also changes
 * membership on the backend and reloads the user into AppHelper. The held-answer tests replace
 * RxJava's io scheduler through holdingAnswers, and the offline tests stop the backend through
 * offline, which also fails the test on any error reaching RxJava's global handler. The private
 * helpers and the file-level extensions lay lists out, click rows, touch the side bar and read
 * SmartRefreshLayout's private flags.
 */
package ixledor.luftraveler.lxm

import android.content.Intent
import android.view.View
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarelix.commontres.model.BrandModel2
import com.drarelix.commontres.model.FeiLeiModel
import com.drarelix.commontres.model.PeiLaoBean
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.util.SaveMapUtils
import com.drarelix.commontres.view.SideBar
import com.flyco.tablayout.CommonTabLayout
import ixledor.luftraveler.lxm.fragment.CityFragment
import ixledor.luftraveler.lxm.fragment.FenLeiFragment
import ixledor.luftraveler.lxm.fragment.PeiLaoFragment
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarelix.commontres.model.CategorizedGoodModel
import com.drarelix.commontres.util.AppHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import ixledor.luftraveler.lxm.activity.AddProductComparisonActivity
import ixledor.luftraveler.lxm.activity.BannerActivity
import ixledor.luftraveler.lxm.activity.BeautyMakeupArticleActivity
import ixledor.luftraveler.lxm.activity.BrandActivity
import ixledor.luftraveler.lxm.activity.BrowseArticleActivity
import ixledor.luftraveler.lxm.activity.CategorizedGoodsActivity
import ixledor.luftraveler.lxm.activity.HapPeiLaoFenXiActivity
import ixledor.luftraveler.lxm.activity.LoginActivity
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.activity.ProductDetailsActivity
import ixledor.luftraveler.lxm.activity.ShopListActivity
import ixledor.luftraveler.lxm.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J3–J8: home, product search, categories, the filtered list, brands and the ingredients tab. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {

    /**
     * Reading Stand.backend forces its lazy start, which sets the API system properties before any
     * screen creates its network service.
     */
    @Before
    fun standUp() {
        Stand.backend
    }

    /**
     * Steps run in order: feed load and refresh, shortcut clicks, banner and article clicks, then
     * search while signed in and after logout.
     */
    @Test
    fun `J3 home banner, shortcuts, article feed and search`() {
        // A signed-in user makes the search send its keyword to ShopListActivity; the last step
        // checks that after logout the same action opens LoginActivity instead.
        loginAs("13800005301")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home page is found by the fragment tag "home" that MainActivity gives it.
        val home = main.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        val root = home.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.dataRv)
        val feed = rv.adapter as BaseQuickAdapter<*, *>
        // The feed comes from an asynchronous request, so the adapter is empty right after setup.
        idleUntil("article feed") { feed.data.isNotEmpty() }
        // Expected feed: the backend's articles with status 1, newest first; only their count is
        // compared here, and the order is checked through the click on row 1.
        val published = Stand.backend.articles().filter { it.status == 1 }.sortedByDescending { it.createTime }
        assertEquals(published.size, feed.data.size)
        val sm = root.findViewById<SmartRefreshLayout>(R.id.dataSm)
        // After the first load the layout is expected to report its last page; noMoreData idles 50
        // ms first so the finish animation's delay can pass.
        assertTrue(sm.noMoreData())
        // refresh calls the screen's own listener directly; waiting for the same count as before
        // shows the refresh replaces rows rather than appending them.
        sm.refresh()
        idleUntil("refreshed") { feed.data.size == published.size }

        // Each shortcut must start its paired screen; nextStartedActivity removes the intent it
        // returns, so each check sees only the latest click's intent.
        for ((id, screen) in listOf(R.id.homeBind to BrandActivity::class.java, R.id.homeDuiBi to AddProductComparisonActivity::class.java,
                R.id.homeFenXi to HapPeiLaoFenXiActivity::class.java, R.id.homePc to BeautyMakeupArticleActivity::class.java,
                R.id.more to BeautyMakeupArticleActivity::class.java)) {
            // Nothing else has started a screen yet, so the queue holds only this click's intent.
            root.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // ViewPager2's first child is its inner RecyclerView, so clicking the row at currentItem
        // taps the banner page on screen.
        val banner = root.findViewById<Banner<*, *>>(R.id.banner)
        (banner.viewPager2.getChildAt(0) as RecyclerView).clickRow(banner.viewPager2.currentItem)
        assertEquals(BannerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Header positions count in clickRow, so adapter position 1 is expected to hold the newest
        // published article, whose id must arrive as the "id" extra.
        rv.clickRow(1)
        val article = shadowOf(main).nextStartedActivity
        assertEquals(BrowseArticleActivity::class.java.name, article.component!!.className)
        assertEquals(published.first().id.toString(), article.getStringExtra("id"))

        val search = root.findViewById<EditText>(R.id.mEditText)
        // Empty text: the screen only shows a toast asking for search content, and no screen is
        // started.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast())
        search.setText("精华")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The typed keyword must travel unchanged as the "shopName" extra.
        val list = shadowOf(main).nextStartedActivity
        assertEquals(ShopListActivity::class.java.name, list.component!!.className)
        assertEquals("精华", list.getStringExtra("shopName"))
        // Logging out while the screen stays open; the next search must route to LoginActivity.
        AppHelper.logout()
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * No loginAs here: the feed loads without signing in.
     */
    @Test
    fun `J3 without network the home feed closes its refresh indicator`() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = (main.supportFragmentManager.findFragmentByTag("home") as HomeFragment).requireView()
        val feed = root.findViewById<RecyclerView>(R.id.dataRv).adapter as BaseQuickAdapter<*, *>
        idleUntil("article feed") { feed.data.isNotEmpty() }
        // The row count before going offline, to check that a failed refresh leaves the shown rows
        // in place.
        val shown = feed.data.size
        // pullAndWaitClosed returns only once the indicator went through Refreshing and back to
        // None, so a failed request must still close it.
        offline { root.findViewById<SmartRefreshLayout>(R.id.dataSm).pullAndWaitClosed() }
        assertEquals(shown, feed.data.size)
    }

    @Test
    fun `J4 without network the product search closes its loading and refresh indicators`() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopListActivity::class.java).putExtra("shopName", "精华")
        // closesIndicatorsOffline opens the screen with the backend stopped and checks both the
        // loading dialog and the pull-down indicator close.
        closesIndicatorsOffline(R.id.shopSm) { Robolectric.buildActivity(ShopListActivity::class.java, intent).setup().get() }
    }

    @Test
    fun `J4 product search lists matches with countries, refreshes, pages and opens details`() {
        // Each test signs in with its own phone number, so users created on the shared backend do
        // not collide across tests.
        loginAs("13800005302")
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopListActivity::class.java).putExtra("shopName", "精华")
        val shop = Robolectric.buildActivity(ShopListActivity::class.java, intent).setup().get()
        val rv = shop.findViewById<RecyclerView>(R.id.shopRv)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        idleUntil("search results") { adapter.data.isNotEmpty() }
        // For the keyword "精华" the backend is expected to return products 9 and 1 in this order.
        assertEquals(listOf(9, 1), adapter.rows().map { it.id })
        rv.clickRow(0)
        // clickRow has just laid the list out, so the view holder for position 0 exists and its
        // title can be read.
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("朴田积雪草修护精华", row.text(R.id.shopTitle))
        val details = shadowOf(shop).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("9", details.getStringExtra("shopId"))
        val sm = shop.findViewById<SmartRefreshLayout>(R.id.shopSm)
        // Page 2 of this search is empty, so the screen must mark no more data and keep the two
        // rows it has.
        sm.loadMore()
        idleUntil("empty page 2") { sm.noMoreData() }
        assertEquals(2, adapter.data.size)
        // After the refresh, rows are checked again together with their bound country text.
        sm.refresh()
        // The screen fills its country names asynchronously; the refreshed rows are bound after they came.
        idleUntil("refreshed rows with their country") {
            // Laying out inside the wait rebinds the view holders on every pass, so the country
            // text appears as soon as the asynchronous names have arrived.
            rv.layOut(6000)
            adapter.data.size == 2 && rv.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.name) == "产地: 美国"
        }
    }

    /**
     * Tab 1 of the bottom bar is the category tab; its category and country pages live in the
     * child fragment manager of the "discovery" fragment.
     */
    @Test
    fun `J5 category tab pages load and open the filtered list`() {
        loginAs("13800005305")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<CommonTabLayout>(R.id.tab_layout).tab(1).performClick()
        // The 100 ms idle lets the tab switch and fragment transaction run before the page is
        // looked up.
        idleFor(100)
        val fenLei = main.categoryPage(FenLeiFragment::class.java)
        val titles = fenLei.findViewById<RecyclerView>(R.id.rvTitle)
        val content = fenLei.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil("categories") { (titles.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        // The expected tree is fetched straight through the API with a blocking call, so the test
        // follows whatever categories the backend holds.
        val tree = NetManger.mService.getFenLei().blockingFirst().data
        assertEquals(tree.map { it.name }, (titles.adapter as BaseQuickAdapter<*, *>).data.map { (it as FeiLeiModel.Data).name })
        // Clicking title row 1 must fill the content list with exactly the children of tree[1], in
        // order.
        titles.clickRow(1)
        assertEquals(tree[1].children.map { it.id }, (content.adapter as BaseQuickAdapter<*, *>).data.map { (it as FeiLeiModel.Children).id })
        // The first child opens the filtered list with its parent id, its own id, and its own name
        // as "firstName".
        content.clickRow(0)
        val sub = shadowOf(main).nextStartedActivity
        assertEquals(CategorizedGoodsActivity::class.java.name, sub.component!!.className)
        assertEquals(tree[1].id, sub.getStringExtra("firstId"))
        assertEquals(tree[1].children[0].id, sub.getStringExtra("secondId"))
        assertEquals(tree[1].children[0].name, sub.getStringExtra("firstName"))

        // mCommonTabLayout is the inner tab bar of the category tab; its tab 1 shows CityFragment.
        main.findViewById<CommonTabLayout>(R.id.mCommonTabLayout).tab(1).performClick()
        idleFor(100)
        val city = main.categoryPage(CityFragment::class.java).findViewById<RecyclerView>(R.id.rvTitle)
        // Five countries are expected; row 3 must open the filtered list with countryId "4".
        idleUntil("countries") { (city.adapter as BaseQuickAdapter<*, *>).data.size == 5 }
        city.clickRow(3)
        val country = shadowOf(main).nextStartedActivity
        assertEquals(CategorizedGoodsActivity::class.java.name, country.component!!.className)
        assertEquals("4", country.getStringExtra("countryId"))
    }

    /**
     * Two phases: with answers held the loading text shows, then with the backend stopped the
     * error view shows.
     */
    @Test
    fun `J5 categories show loading until they come, and without network the error view`() {
        // holdingAnswers holds every io task, so the loading text must be visible and the error
        // text absent before triggerActions lets the answers through.
        holdingAnswers { io ->
            val fenLei = mainOn(1).categoryPage(FenLeiFragment::class.java)
            assertTrue(fenLei.showsText("加载中..."))
            assertFalse(fenLei.showsText(LOAD_FAILED))
            io.triggerActions()
            idleUntil("categories") { !fenLei.showsText("加载中...") }
            assertFalse(fenLei.showsText(LOAD_FAILED))
        }
        // Offline: the category request fails, and the page must show the failure text instead of
        // crashing.
        offline {
            val main = mainOn(1)
            val fenLei = main.categoryPage(FenLeiFragment::class.java)
            idleUntil("error view") { fenLei.showsText(LOAD_FAILED) }
            // Switching to the country page offline: categoryPage throws if CityFragment is
            // missing, and offline fails the test if the failed request reaches RxJava's global
            // handler.
            main.findViewById<CommonTabLayout>(R.id.mCommonTabLayout).tab(1).performClick()
            idleFor(100)
            main.categoryPage(CityFragment::class.java)
        }
    }

    /**
     * Covers sorting, keyword search, the filter drawer (range, brand, tags), refresh, paging and
     * the member-only load more, in this order.
     */
    @Test
    fun `J6 filtered list sorts, searches, filters in the drawer, refreshes and pages`() {
        // 86_400_000 ms is one day, so membership runs until a day from now; the user is reloaded
        // into AppHelper so the app sees it.
        loginAs("13800005306")
        Stand.backend.makeMember("13800005306", System.currentTimeMillis() + 86_400_000L)
        AppHelper.setUserInfo(NetManger.mService.getUserInfo().blockingFirst())
        // The brand id to English name map is written into SaveMapUtils before the screen opens.
        SaveMapUtils.setMap(HashMap(NetManger.mService.getBrand().blockingFirst().data.associate { it.id.toString() to it.nameEn }))
        val intent = Intent(RuntimeEnvironment.getApplication(), CategorizedGoodsActivity::class.java).putExtra("firstId", "1").putExtra("firstName", "护肤")
        // The intent carries only a first-level category (id "1") and its name, which must appear
        // as the title.
        val goods = Robolectric.buildActivity(CategorizedGoodsActivity::class.java, intent).setup().get()
        assertEquals("护肤", goods.findViewById<TextView>(R.id.title).text.toString())
        val rv = goods.findViewById<RecyclerView>(R.id.shopRv)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // Each poll idles 10 ms for delayed work, then compares the ListBean ids in adapter order.
        fun shows(what: String, ids: List<Int>) = idleUntil(what) { idleFor(10); adapter.rows().map { it.id } == ids }
        shows("newest first", listOf(9, 4, 3, 2, 1))
        // The ingredient-count sort toggles: the first click gives fewest first, the second most
        // first, and the time sort restores newest first.
        goods.findViewById<View>(R.id.mTextChangll).performClick()
        shows("fewest ingredients first", listOf(9, 3, 4, 1, 2))
        goods.findViewById<View>(R.id.mTextChangll).performClick()
        shows("most ingredients first", listOf(2, 1, 4, 3, 9))
        goods.findViewById<View>(R.id.mTextTime).performClick()
        shows("newest again", listOf(9, 4, 3, 2, 1))
        val search = goods.findViewById<EditText>(R.id.mEditText)
        search.setText("精华")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The 300 ms idle lets delayed main-thread work from the search action run before polling.
        idleFor(300)
        shows("keyword", listOf(9, 1))
        // An empty keyword must clear the search and bring back all five products.
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleFor(300)
        shows("no keyword", listOf(9, 4, 3, 2, 1))

        val brands = goods.findViewById<RecyclerView>(R.id.mBindRecyclerView)
        // Compared as a set, since the drawer's brand order is not under test.
        assertEquals(setOf("1", "2", "3", "4", "6"), (brands.adapter as BaseQuickAdapter<*, *>).data.map { (it as BrandModel2).id }.toSet())
        goods.findViewById<View>(R.id.rlChoose).performClick()
        val left = goods.findViewById<EditText>(R.id.mLeftEditText)
        val right = goods.findViewById<EditText>(R.id.mRightEditText)
        val complete = goods.findViewById<View>(R.id.mComplete)
        // Three invalid ranges, each rejected with its own toast: no maximum, no minimum, and a
        // minimum equal to the maximum (5 and 5).
        for ((l, r, toast) in listOf(Triple("5", "", "请输入最大成分数量!"), Triple("", "6", "请输入最小成分数量!"), Triple("5", "5", "请输入正确区间值!"))) {
            left.setText(l); right.setText(r)
            complete.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // The valid range 5 to 6 must narrow the list to products 4, 3 and 1.
        left.setText("5"); right.setText("6")
        complete.performClick()
        shows("5 to 6 ingredients", listOf(4, 3, 1))
        // The brand row is found by id rather than by position, and applying it with complete
        // leaves only product 3.
        val brandIndex = (brands.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as BrandModel2).id == "3" }
        brands.clickRow(brandIndex)
        complete.performClick()
        shows("brand 3", listOf(3))
        // Reset must drop the range and the brand, bringing back all five products.
        goods.findViewById<View>(R.id.mReset).performClick()
        shows("reset", listOf(9, 4, 3, 2, 1))
        // Tag rows are picked by position; the trailing comments name the tags those positions
        // hold.
        goods.findViewById<RecyclerView>(R.id.mGoodRecyclerView).clickRow(2) // 补水 Moisturising
        goods.findViewById<RecyclerView>(R.id.mSafeRecyclerView).clickRow(8) // 香料 Fragrances
        complete.performClick()
        // The expected ids come from the API with the same two tags; they must be non-empty and
        // fewer than five so the filter visibly narrows the list.
        val tagged = NetManger.mService.getCategorizedGoodModel(null, "id", null, 1, 20, "1", null, null, null, null, "Fragrances", "Moisturising", null)
            .blockingFirst().data.list.map { it.id }
        assertTrue(tagged.isNotEmpty() && tagged.size < 5)
        shows("tags", tagged)

        // A refresh must keep the drawer's tag filter and show the same rows.
        val sm = goods.findViewById<SmartRefreshLayout>(R.id.shopSm)
        sm.refresh()
        shows("refreshed", tagged)
        // Load more is enabled here only because the user is a member; the last step checks it is
        // off once membership has expired.
        assertTrue(sm.loadMoreOn())
        // The drawer's brand ids are captured before paging, to check that loading a page leaves
        // the drawer list unchanged.
        val drawerBrands = (brands.adapter as BaseQuickAdapter<*, *>).data.map { (it as BrandModel2).id }
        // The tagged result is shorter than a page, so the next page ends paging and adds no rows.
        sm.loadMore()
        idleUntil("short page ends paging") { sm.noMoreData() }
        assertEquals(tagged, adapter.rows().map { it.id })
        assertEquals(drawerBrands, (brands.adapter as BaseQuickAdapter<*, *>).data.map { (it as BrandModel2).id })

        // Membership moved to one day in the past and reloaded; a new screen opened with the same
        // intent must start with load more off.
        Stand.backend.makeMember("13800005306", System.currentTimeMillis() - 86_400_000L)
        AppHelper.setUserInfo(NetManger.mService.getUserInfo().blockingFirst())
        val expired = Robolectric.buildActivity(CategorizedGoodsActivity::class.java, intent).setup().get()
        assertFalse(expired.findViewById<SmartRefreshLayout>(R.id.shopSm).loadMoreOn())
    }

    @Test
    fun `J6 without network the filtered list closes its loading and refresh indicators`() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CategorizedGoodsActivity::class.java).putExtra("firstId", "1")
        closesIndicatorsOffline(R.id.shopSm) { Robolectric.buildActivity(CategorizedGoodsActivity::class.java, intent).setup().get() }
    }

    /**
     * No sign-in is needed for the brand index.
     */
    @Test
    fun `J7 brands sorted by pinyin, side bar jumps, brand opens its products`() {
        val brand = Robolectric.buildActivity(BrandActivity::class.java).setup().get()
        val rv = brand.findViewById<RecyclerView>(R.id.indexRv)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // Six brands are expected, and the assertion that follows gives their order sorted by
        // pinyin.
        idleUntil("brands") { adapter.data.size == 6 }
        val names = adapter.data.map { (it as PeiLaoBean).title }
        assertEquals(listOf("ClearSkin", "Pure Field", "Qingyan", "Rosedew", "Sakura Dew", "Seabreeze"), names)
        // Touching R on the side bar must scroll the list so that row 3 comes first.
        rv.jumpWith(brand.findViewById(R.id.indexSide), "R", 3)
        // Row 2 must open the filtered list with its brand's id "1" as "productId".
        rv.clickRow(2)
        val opened = shadowOf(brand).nextStartedActivity
        assertEquals(CategorizedGoodsActivity::class.java.name, opened.component!!.className)
        assertEquals("1", opened.getStringExtra("productId"))
    }

    /**
     * Tab 2 of the bottom bar shows PeiLaoFragment, found under the tag "hot".
     */
    @Test
    fun `J8 ingredients tab sorted by pinyin, side bar jumps, ingredient opens its products`() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<CommonTabLayout>(R.id.tab_layout).tab(2).performClick()
        idleFor(100)
        val root = (main.supportFragmentManager.findFragmentByTag("hot") as PeiLaoFragment).requireView()
        val rv = root.findViewById<RecyclerView>(R.id.indexRv)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // Eighteen ingredients are expected once the request has answered.
        idleUntil("ingredients") { adapter.data.size == 18 }
        val rows = adapter.data.map { it as PeiLaoBean }
        val letters = rows.map { it.lastName }
        // Index letters must be ascending with every "#" row after all lettered rows.
        assertEquals(letters.filter { it != "#" }.sorted() + letters.filter { it == "#" }, letters)
        // The jump target is the first row whose letter is S, wherever that falls in the list.
        val s = rows.indexOfFirst { it.lastName == "S" }
        rv.jumpWith(root.findViewById(R.id.indexSide), "S", s)
        // The row is found by English name, so the check does not depend on its position.
        val at = rows.indexOfFirst { it.nameen == "Benzophenone-3" }
        rv.clickRow(at)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CategorizedGoodsActivity::class.java.name, opened.component!!.className)
        // The ingredient's English name travels as the "peiliao" extra.
        assertEquals("Benzophenone-3", opened.getStringExtra("peiliao"))
        // The filtered list is opened with the exact intent the click produced, and must show only
        // product 6.
        val goods = Robolectric.buildActivity(CategorizedGoodsActivity::class.java, opened).setup().get()
        val list = goods.findViewById<RecyclerView>(R.id.shopRv).adapter as BaseQuickAdapter<*, *>
        idleUntil("products with it") { list.rows().map { it.id } == listOf(6) }
    }

    /**
     * Held answers let the test watch which thread notifies the adapter once they are released.
     */
    @Test
    fun `J8 the ingredient list is filled on the main thread, and without network shows the error view`() {
        holdingAnswers { io ->
            val rv = (mainOn(2).supportFragmentManager.findFragmentByTag("hot") as PeiLaoFragment).requireView().findViewById<RecyclerView>(R.id.indexRv)
            val adapter = rv.adapter as BaseQuickAdapter<*, *>
            val threads = mutableListOf<Thread>()
            // The observer records the thread of every onChanged; the assertion needs at least one
            // notification, and every one must run on the main looper.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { threads.add(Thread.currentThread()) }
            })
            io.triggerActions()
            idleUntil("ingredients") { adapter.data.isNotEmpty() }
            assertEquals(listOf(Looper.getMainLooper().thread), threads.distinct())
        }
        // Offline, the ingredient request fails and the failure text must be shown.
        offline {
            val root = (mainOn(2).supportFragmentManager.findFragmentByTag("hot") as PeiLaoFragment).requireView()
            idleUntil("error view") { root.showsText(LOAD_FAILED) }
        }
    }

    /** Opens the main screen on its tab [index]. */
    private fun mainOn(index: Int): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Switching tabs goes through the bottom bar as a user would; the 100 ms idle lets the
        // fragment switch finish.
        it.findViewById<CommonTabLayout>(R.id.tab_layout).tab(index).performClick()
        idleFor(100)
    }

    /** Runs [block] with the network's answers held until it lets them through with the scheduler it is handed. */
    private fun holdingAnswers(block: (TestScheduler) -> Unit) {
        // A TestScheduler stands in for io, so work subscribed on io waits until the block calls
        // triggerActions.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            block(io)
        } finally {
            // Reset runs in finally so later tests get the real io scheduler back even when an
            // assertion in the block fails.
            RxJavaPlugins.reset()
        }
    }

    /** The category tab's page of [cls], from the tab's own fragment manager. */
    private fun MainActivity.categoryPage(cls: Class<out Fragment>): View =
        supportFragmentManager.findFragmentByTag("discovery")!!.childFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
}

/** What a status view shows when its request failed. */
const val LOAD_FAILED = "加载失败，请稍后重试"

/** Touches [letter] on the side bar with the list sized to one row, and checks the list now starts at [expected]. */
fun RecyclerView.jumpWith(bar: SideBar, letter: String, expected: Int) {
    // A first layout 6000 px tall makes sure at least one row exists to measure.
    layOut(6000)
    val row = getChildAt(0).height
    // With the list exactly one row tall, the first visible position is the row the side bar
    // scrolled to.
    layOut(row)
    // The bar is 540 px high for the 27 characters of the alphabet string, giving 20 px per
    // character.
    bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY))
    bar.layout(0, 0, 40, 540)
    // y is the middle of the letter's band: R has index 17, so y = 17.5 × 20 = 350.
    val y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * 20f
    // A down followed by an up is a full tap on the side bar.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, y, 0))
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20f, y, 0))
    // Laying out again applies the scroll before the first visible row is read.
    layOut(row)
    assertEquals(expected, (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
}

/** Lays the list out and clicks the row at adapter [position] (headers count). */
fun RecyclerView.clickRow(position: Int) {
    // The tall layout creates view holders for the leading rows; a position beyond those leaves no
    // holder, and the !! throws.
    layOut(6000)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * Unchecked cast: only valid for adapters whose data is a list of CategorizedGoodModel ListBean
 * rows.
 */
@Suppress("UNCHECKED_CAST")
fun BaseQuickAdapter<*, *>.rows() = data as List<CategorizedGoodModel.DataBean.ListBean>

/** Whether the screen has said its last page came (lets the finish animation's delay pass first). */
fun SmartRefreshLayout.noMoreData(): Boolean {
    // Idling 50 ms lets the finish animation's delay pass before the private flag is read.
    idleFor(50)
    return field("mFooterNoMoreData") == true
}

/**
 * Reads SmartRefreshLayout's private mEnableLoadMore by reflection, since the screen sets it from
 * membership.
 */
fun SmartRefreshLayout.loadMoreOn() = field("mEnableLoadMore") == true
