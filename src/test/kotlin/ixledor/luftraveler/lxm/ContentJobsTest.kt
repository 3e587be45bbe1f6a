package ixledor.luftraveler.lxm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarelix.commontres.model.UpDelWenZhangModel
import com.drarelix.commontres.model.UpWenZhangModel
import com.drarelix.commontres.net.NetManger
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.plugins.RxJavaPlugins
import ixledor.luftraveler.lxm.activity.AboutUsActivity
import ixledor.luftraveler.lxm.activity.BeautyMakeupArticleActivity
import ixledor.luftraveler.lxm.activity.BrowseArticleActivity
import ixledor.luftraveler.lxm.activity.FeedBackActivity
import ixledor.luftraveler.lxm.activity.PushShopActivity
import ixledor.luftraveler.lxm.activity.PushShopListActivity
import ixledor.luftraveler.lxm.dialog.AdvertisementView
import ixledor.luftraveler.lxm.dialog.IsDelWenZackDialog
import ixledor.luftraveler.lxm.dialog.OpenNoticeDialog
import ixledor.luftraveler.lxm.dialog.UpdateAppDialog
import ixledor.luftraveler.lxm.util.PhoneView
import ixledor.luftraveler.lxm.util.PhotoActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J20–J26: feedback, articles, my articles, membership, banner page, small screens, unwired components. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {
    private val opened = mutableListOf<ActivityController<*>>()

    /** The EventBus is shared across tests: screens left open would still answer its events. */
    @After
    fun closeScreens() {
        opened.asReversed().forEach { runCatching { it.close() } }
        RxJavaPlugins.reset()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return open(cls, next)
    }

    private fun <T : Activity> idleUntilStarted(from: Activity, cls: Class<T>): T {
        idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from, cls)
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun grantStorageAndCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /** Lays the list out and hands back the row at [position]. */
    private fun RecyclerView.row(position: Int): View {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The user's pull gestures: SmartRefreshLayout calls the screen's listeners. */
    private fun SmartRefreshLayout.pull(more: Boolean) {
        val field = SmartRefreshLayout::class.java.getDeclaredField(if (more) "mLoadMoreListener" else "mRefreshListener")
        field.isAccessible = true
        if (more) (field.get(this) as OnLoadMoreListener).onLoadMore(this as RefreshLayout)
        else (field.get(this) as OnRefreshListener).onRefresh(this as RefreshLayout)
    }

    /**
     * Taps the add cell of the host's UpImgsFragment and answers the picker as PictureSelector does
     * (its result intent), with [count] small PNG files written here.
     */
    private fun pickPictures(host: FragmentActivity, count: Int): List<File> {
        val fragment = host.supportFragmentManager.findFragmentById(R.id.upImgsFragment)!!
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rvImgFragment)
        assertTrue(grid.row(grid.adapter!!.itemCount - 1).findViewById<View>(R.id.img).performClick())
        val pick = shadowOf(host).nextStartedActivityForResult
        val files = (1..count).map { i ->
            File(host.cacheDir, "pick-${System.nanoTime()}-$i.png").also { f ->
                ImageIO.write(BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB).apply { setRGB(i, i, 0xF44355) }, "png", f)
            }
        }
        val media = files.mapIndexed { i, f ->
            LocalMedia().apply {
                id = 1000L + i; path = "content://media/external/images/media/${1000 + i}"; realPath = f.absolutePath
                mimeType = "image/png"; fileName = f.name; size = f.length(); width = 16; height = 12; isChecked = true
            }
        }
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        return files
    }

    @Test
    fun `J20 feedback with its type, text, phone and one uploaded picture, each missing field refused`() {
        val phone = "13800062001"
        loginAs(phone)
        grantStorageAndCamera()
        val feedback = open(FeedBackActivity::class.java)
        feedback.click(R.id.sub)
        assertEquals("请填写详情内容", toast())
        feedback.type(R.id.content, "希望能收录更多防晒产品")
        feedback.click(R.id.sub)
        assertEquals("请填写联系方式", toast())
        feedback.type(R.id.phone, phone)
        feedback.click(R.id.sub)
        assertEquals("请上传图片", toast())

        feedback.click(R.id.tvComplaints)
        val uploadsBefore = Stand.backend.uploads().size
        val picked = pickPictures(feedback, 1).single()
        idleUntil("picture uploaded") { feedback.mImgs != null }
        val upload = Stand.backend.uploads().drop(uploadsBefore).single()
        assertTrue(upload.bytes.contentEquals(picked.readBytes()))
        assertTrue(feedback.mImgs!!.endsWith(upload.key))

        feedback.click(R.id.sub)
        idleUntil("feedback sent") { feedback.isFinishing }
        assertEquals(feedback.getString(R.string.feebback_msg), toast())
        val stored = Stand.backend.feedbacks().last()
        assertEquals(listOf("投诉", "希望能收录更多防晒产品", phone, feedback.mImgs),
            listOf(stored.type, stored.content, stored.phone, stored.image))
    }

    @Test
    fun `J21 article list refreshes and pages, an article shows images, title, text, author and time`() {
        loginAs("13800062101")
        val api = NetManger.mService
        api.byUserName("J21作者").blockingFirst()
        val published = Stand.backend.articles().count { it.status == 1 }
        val mine = (1..(21 - published).coerceAtLeast(1)).map { i ->
            api.addArticle(UpWenZhangModel("J21 标题$i", Stand.backend.baseUrl + "img/j21-$i.png", "J21 正文$i")).blockingFirst().data.records[0].id
        }
        try {
            val all = api.getPagerArticle(1, 100, "create_time", "false").blockingFirst().data.records.map { it.id }
            val list = open(BeautyMakeupArticleActivity::class.java)
            val rows = list.findViewById<RecyclerView>(R.id.rlData)
            @Suppress("UNCHECKED_CAST") val adapter = rows.adapter as BaseQuickAdapter<Any, *>
            fun ids() = adapter.data.map { (it as com.drarelix.commontres.model.MeiZhuangModel.Record).id }
            idleUntil("first page") { adapter.data.size == 20 }
            assertEquals(all.take(20), ids())
            val refresh = list.findViewById<SmartRefreshLayout>(R.id.slData)
            refresh.pull(more = true)
            idleUntil("second page") { adapter.data.size == all.size }
            assertEquals(all, ids())
            refresh.pull(more = false)
            idleUntil("refreshed") { adapter.data.size == 20 }
            assertEquals(all.take(20), ids())

            assertTrue(rows.row(0).performClick())
            val article = follow(list, BrowseArticleActivity::class.java)
            idleUntil("article shown") { article.text(R.id.author).isNotEmpty() }
            val record = Stand.backend.articles().first { it.id == all[0] }
            assertEquals(listOf(record.title, record.content, "J21作者", record.createTime),
                listOf(article.text(R.id.titl2e), article.text(R.id.content), article.text(R.id.author), article.text(R.id.time)))
            assertEquals(record.images, article.imageUrls)
        } finally {
            api.delWenZ(UpDelWenZhangModel(mine.toIntArray())).blockingFirst()
        }
    }

    @Test
    fun `J25 about us, sample products deleted after confirming, add product, photo view`() {
        assertEquals("关于我们", open(AboutUsActivity::class.java).text(R.id.title))

        val shops = open(PushShopListActivity::class.java)
        val rows = shops.findViewById<RecyclerView>(R.id.dataRv)
        val adapter = rows.adapter as BaseQuickAdapter<*, *>
        assertEquals(4, adapter.data.size)
        val second = adapter.data[1]
        assertTrue(rows.row(1).findViewById<View>(R.id.del).performClick())
        val confirm = ShadowDialog.getLatestDialog() as IsDelWenZackDialog
        assertEquals("确定删除此商品吗?", confirm.findViewById<TextView>(R.id.tvShowContent).text.toString())
        confirm.findViewById<View>(R.id.tvCel).performClick()
        assertEquals(4, adapter.data.size)
        assertTrue(rows.row(1).findViewById<View>(R.id.del).performClick())
        confirm.findViewById<View>(R.id.Ok).performClick()
        assertFalse(confirm.isShowing)
        assertEquals(3, adapter.data.size)
        assertFalse(second in adapter.data)
        shops.click(R.id.pushArticle)
        assertEquals("添加产品", follow(shops, PushShopActivity::class.java).text(R.id.title))

        val photo = open(PhotoActivity::class.java)
        assertTrue(photo.findViewById<View>(R.id.dd) is PhoneView)
    }

    @Test
    fun `J26 notice and update dialogs and the advertisement bar act as written`() {
        val host = open(AboutUsActivity::class.java)
        var went = 0
        val notice = OpenNoticeDialog(host).also { it.show() }
        notice.findViewById<View>(R.id.tvGo).performClick()
        assertTrue(notice.isShowing)
        notice.setOnClickInterface(object : OpenNoticeDialog.IOnClickInterface { override fun onClick() { went++ } })
        notice.findViewById<View>(R.id.tvGo).performClick()
        assertEquals(1, went)
        assertFalse(notice.isShowing)
        val update = UpdateAppDialog(host).also { it.show() }
        update.setOnClickInterface(object : UpdateAppDialog.IOnClickInterface { override fun onClick() { went++ } })
        update.findViewById<View>(R.id.tvNo).performClick()
        assertFalse(update.isShowing)
        assertEquals(1, went)
        update.show()
        update.findViewById<View>(R.id.tvGo).performClick()
        assertEquals(2, went)
        assertFalse(update.isShowing)

        val ad = AdvertisementView(host, Robolectric.buildAttributeSet().build())
        ad.findViewById<View>(R.id.jump_image).performClick()
        assertEquals("链接错误或无浏览器", toast())
        val view = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.wandoujia.com/apps/8120630"))
        shadowOf(host.packageManager).addResolveInfoForIntent(view, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "browser.Main" }
        })
        ad.findViewById<View>(R.id.jump_image).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(view.data, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.data)
        ad.findViewById<View>(R.id.jump_del).performClick()
        assertEquals(View.GONE, ad.findViewById<View>(R.id.ll).visibility)
    }
}
