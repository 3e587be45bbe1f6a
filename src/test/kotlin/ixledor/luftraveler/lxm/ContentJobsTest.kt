/*
 * Drives the content and membership screens under Robolectric: feedback, the article feed, the
 * user's own articles, membership payment and orders, the banner page's QR save, some small
 * screens, and dialogs and views used on their own. Picture uploads go through UpImgsFragment,
 * which pickPictures feeds with a result shaped like PictureSelector's; WeChat pay is caught by
 * swapping the activity's IWXAPI for a recording proxy; gallery saves land in LegacyMediaStore.
 * Tests that add articles delete them in finally blocks, so that later tests count articles from
 * the same set. Checks compare each screen's text with the records held in Stand.backend.
 */
package ixledor.luftraveler.lxm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.os.Environment
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.shadows.ShadowContentResolver
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.drarelix.commontres.util.AppHelper
import com.tencent.mm.opensdk.modelbase.*
import com.tencent.mm.opensdk.modelpay.*
import com.tencent.mm.opensdk.openapi.IWXAPI
import ixledor.luftraveler.lxm.activity.*
import ixledor.luftraveler.lxm.adapter.BeautyMakeupArticleListAdapter
import ixledor.luftraveler.lxm.adapter.VipAdapter
import ixledor.luftraveler.lxm.dialog.*
import ixledor.luftraveler.lxm.wxapi.WXPayEntryActivity
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.view.View.MeasureSpec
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
import ixledor.luftraveler.lxm.util.PhoneView
import ixledor.luftraveler.lxm.util.PhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J20–J26: feedback, articles, my articles, membership, banner page, small screens, unwired components. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest : ScreenTest() {
    /**
     * Unlike the account tests' version, this one opens the queued activity through follow and
     * returns the activity itself.
     */
    private fun <T : Activity> idleUntilStarted(from: Activity, cls: Class<T>): T {
        idleUntil("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from, cls)
    }

    /**
     * The grants go to the application, so they hold for every activity these tests open.
     */
    private fun grantStorageAndCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /** Lays the list out and hands back the row at [position]. */
    private fun RecyclerView.row(position: Int): View {
        // Laying the list out first creates the view holders; without that,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        layOut(20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Taps the add cell of the host's UpImgsFragment and answers the picker as PictureSelector does
     * (its result intent), with [count] small PNG files written here.
     */
    private fun pickPictures(host: FragmentActivity, count: Int): List<File> {
        val fragment = host.supportFragmentManager.findFragmentById(R.id.upImgsFragment)!!
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rvImgFragment)
        // The add cell is the last item of the grid; performClick returning true shows that a
        // listener took the tap.
        assertTrue(grid.row(grid.adapter!!.itemCount - 1).findViewById<View>(R.id.img).performClick())
        val pick = shadowOf(host).nextStartedActivityForResult
        // Names carry System.nanoTime so that repeated picks never overwrite each other, and
        // picture i has one pixel set at (i, i), so each file's bytes differ and uploads can be
        // matched by content.
        val files = (1..count).map { i ->
            File(host.cacheDir, "pick-${System.nanoTime()}-$i.png").also { f ->
                ImageIO.write(BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB).apply { setRGB(i, i, 0xF44355) }, "png", f)
            }
        }
        // Each LocalMedia gets a content path ending in its id, counted from 1000, and realPath
        // pointing at the file just written.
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
        // Submitting checks the fields in order: the details first, then the contact number, then
        // the picture.
        feedback.click(R.id.sub)
        assertEquals("请填写详情内容", toast())
        feedback.type(R.id.content, "希望能收录更多防晒产品")
        feedback.click(R.id.sub)
        assertEquals("请填写联系方式", toast())
        feedback.type(R.id.phone, phone)
        feedback.click(R.id.sub)
        assertEquals("请上传图片", toast())

        // tvComplaints picks the type that is stored as "投诉" (complaint).
        feedback.click(R.id.tvComplaints)
        // Counting uploads beforehand lets the test pick out exactly the one this pick adds.
        val uploadsBefore = Stand.backend.uploads().size
        val picked = pickPictures(feedback, 1).single()
        // mImgs stays null until the upload has finished; it then ends with that upload's key.
        idleUntil("picture uploaded") { feedback.mImgs != null }
        val upload = Stand.backend.uploads().drop(uploadsBefore).single()
        assertTrue(upload.bytes.contentEquals(picked.readBytes()))
        assertTrue(feedback.mImgs!!.endsWith(upload.key))

        feedback.click(R.id.sub)
        idleUntil("feedback sent") { feedback.isFinishing }
        assertEquals(feedback.getString(R.string.feebback_msg), toast())
        // The stored feedback must carry the type, text, phone and picture URL together.
        val stored = Stand.backend.feedbacks().last()
        assertEquals(listOf("投诉", "希望能收录更多防晒产品", phone, feedback.mImgs),
            listOf(stored.type, stored.content, stored.phone, stored.image))
    }

    @Test
    fun `J21 article list refreshes and pages, an article shows images, title, text, author and time`() {
        loginAs("13800062101")
        val api = NetManger.mService
        // byUserName gives the signed-in user the nickname "J21作者", which the article screen must
        // show as the author.
        api.byUserName("J21作者").blockingFirst()
        // Tops the feed up to at least 21 published articles so that a second page exists: with 5
        // published it adds 16, and with 21 or more it still adds 1 because of coerceAtLeast(1).
        val published = Stand.backend.articles().count { it.status == 1 }
        val mine = (1..(21 - published).coerceAtLeast(1)).map { i ->
            api.addArticle(UpWenZhangModel("J21 标题$i", Stand.backend.baseUrl + "img/j21-$i.png", "J21 正文$i")).blockingFirst().data.records[0].id
        }
        try {
            // The reference order is one page of 100 sorted on create_time with "false"; the
            // screen must show its first 20 and then the rest after loading more.
            val all = api.getPagerArticle(1, 100, "create_time", "false").blockingFirst().data.records.map { it.id }
            val list = open(BeautyMakeupArticleActivity::class.java)
            val rows = list.findViewById<RecyclerView>(R.id.rlData)
            @Suppress("UNCHECKED_CAST") val adapter = rows.adapter as BaseQuickAdapter<Any, *>
            fun ids() = adapter.data.map { (it as com.drarelix.commontres.model.MeiZhuangModel.Record).id }
            idleUntil("first page") { adapter.data.size == 20 }
            assertEquals(all.take(20), ids())
            val refresh = list.findViewById<SmartRefreshLayout>(R.id.slData)
            refresh.loadMore()
            idleUntil("second page") { adapter.data.size == all.size }
            assertEquals(all, ids())
            // A refresh goes back to the first page only.
            refresh.refresh()
            idleUntil("refreshed") { adapter.data.size == 20 }
            assertEquals(all.take(20), ids())

            // Row 0 opens the article with id all[0], whose title, text, author, time and image
            // URLs must match the backend record.
            assertTrue(rows.row(0).performClick())
            val article = follow(list, BrowseArticleActivity::class.java)
            idleUntil("article shown") { article.text(R.id.author).isNotEmpty() }
            val record = Stand.backend.articles().first { it.id == all[0] }
            assertEquals(listOf(record.title, record.content, "J21作者", record.createTime),
                listOf(article.text(R.id.titl2e), article.text(R.id.content), article.text(R.id.author), article.text(R.id.time)))
            assertEquals(record.images, article.imageUrls)
        } finally {
            // Deletes only the articles this test added.
            api.delWenZ(UpDelWenZhangModel(mine.toIntArray())).blockingFirst()
        }
    }

    @Test
    fun `J21 without network the article list closes its loading and refresh indicators`() {
        closesIndicatorsOffline(R.id.slData) { open(BeautyMakeupArticleActivity::class.java) }
    }

    /**
     * Reflection helper for the private fields the tests read or replace: mImgs on the publish
     * screen and mWxApi on the membership screen.
     */
    private fun field(owner: Any, name: String): java.lang.reflect.Field =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun `J22 my articles, publish with pictures, page, edit, delete after confirming, missing fields refused`() {
        val phone = "13800062201"
        loginAs(phone)
        grantStorageAndCamera()
        val me = Stand.backend.userByPhone(phone)!!.id
        // The controller is kept so that pause and resume can make the list reload; adding it to
        // opened puts it alongside the activities opened by open.
        val listScreen = Robolectric.buildActivity(PushArticleListActivity::class.java).also { opened.add(it) }.setup()
        val list = listScreen.get()
        list.click(R.id.pushArticle)
        val publish = follow(list, PushArticleActivity::class.java)
        // Publishing checks the fields in order: title, then content, then pictures.
        publish.click(R.id.sub)
        assertEquals("请填写标题", toast())
        publish.type(R.id.mEdTitle, "J22 我的测评")
        publish.click(R.id.sub)
        assertEquals("请填写内容", toast())
        publish.type(R.id.mEdContent, "两款面霜的成分对比")
        publish.click(R.id.sub)
        assertEquals("请上传图片", toast())
        val uploadsBefore = Stand.backend.uploads().size
        pickPictures(publish, 2)
        // mImgs is set only once both uploads have finished.
        idleUntil("both pictures uploaded and handed over") { field(publish, "mImgs").get(publish) != null }
        // The expected image URLs are built from the new upload keys under "files/".
        val urls = Stand.backend.uploads().drop(uploadsBefore).map { Stand.backend.baseUrl + "files/" + it.key }
        publish.click(R.id.sub)
        idleUntil("article published") { publish.isFinishing }
        // single requires this user to have exactly one article at this point.
        val first = Stand.backend.articles().single { it.userId == me }
        assertEquals(listOf("J22 我的测评", "两款面霜的成分对比"), listOf(first.title, first.content))
        assertEquals(urls.toSet(), first.images.toSet())

        val api = NetManger.mService
        // Twenty more make 21 in all, so with 20 per page the second page holds one item, the
        // oldest, which is the first article.
        repeat(20) { i -> api.addArticle(UpWenZhangModel("J22 第${i + 2}篇", urls[0], "正文")).blockingFirst() }
        try {
            val rows = list.findViewById<RecyclerView>(R.id.dataRv)
            val adapter = rows.adapter as BeautyMakeupArticleListAdapter
            listScreen.pause().resume()
            idleUntil("first page") { adapter.data.size == 20 }
            list.findViewById<SmartRefreshLayout>(R.id.dataSm).loadMore()
            idleUntil("second page") { adapter.data.size == 21 }
            assertEquals(first.id, adapter.data.last().id)

            // Row 20 is that first article; its tvBianj button opens the edit screen, which loads
            // the article's title and text.
            assertTrue(rows.row(20).findViewById<View>(R.id.tvBianj).performClick())
            val edit = follow(list, PushArticle2Activity::class.java)
            idleUntil("article loaded for editing") { edit.text(R.id.mEdTitle).isNotEmpty() }
            assertEquals("两款面霜的成分对比", edit.text(R.id.mEdContent))
            edit.type(R.id.mEdTitle, "")
            edit.click(R.id.sub)
            assertEquals("请填写标题", toast())
            edit.type(R.id.mEdTitle, "J22 改过的标题")
            edit.click(R.id.sub)
            idleUntil("article saved") { edit.isFinishing }
            assertEquals("J22 改过的标题", Stand.backend.articles().single { it.id == first.id }.title)
            assertEquals(urls.toSet(), Stand.backend.articles().single { it.id == first.id }.images.toSet())
            listScreen.pause().resume()
            // Coming back reloads the first page only, so the count drops from 21 to 20.
            idleUntil("listed again on return") { adapter.data.size != 21 }
            assertEquals(20, adapter.data.size)

            // Pull-to-refresh also leaves just the first page.
            list.findViewById<SmartRefreshLayout>(R.id.dataSm).pullAndWaitClosed()
            assertEquals(20, adapter.data.size)
            list.findViewById<SmartRefreshLayout>(R.id.dataSm).loadMore()
            idleUntil("second page again") { adapter.data.size == 21 }
            val doomed = adapter.data[0].id
            assertTrue(rows.row(0).findViewById<View>(R.id.del).performClick())
            val confirm = ShadowDialog.getLatestDialog() as IsDelWenZhangDialog
            // The article still exists while the confirm dialog is open, so deletion happens only
            // on Ok.
            assertTrue(Stand.backend.articles().any { it.id == doomed })
            confirm.findViewById<View>(R.id.Ok).performClick()
            idleUntil("deleted and listed again") { adapter.data.size == 20 && adapter.data.none { it.id == doomed } }
            assertFalse(Stand.backend.articles().any { it.id == doomed })
        } finally {
            // Deletes every article this user has left, whatever the test got to.
            val left = Stand.backend.articles().filter { it.userId == me }.map { it.id }
            api.delWenZ(UpDelWenZhangModel(left.toIntArray())).blockingFirst()
        }
    }

    @Test
    fun `J22 without network my articles close their loading and refresh indicators`() {
        loginAs("13800062202")
        closesIndicatorsOffline(R.id.dataSm) { open(PushArticleListActivity::class.java) }
    }

    /** What WeChat hands WXPayEntryActivity after a pay request: the SDK's checked intent with a PayResp. */
    private fun wxPayAnswer(errCode: Int): Intent =
        wechatAnswer(WXPayEntryActivity::class.java, PayResp().apply { this.errCode = errCode; errStr = "支付未完成" })

    @Test
    fun `J23 membership page, Alipay and WeChat answer unpaid, redeem codes refused, paid orders only`() {
        val phone = "13800062301"
        loginAs(phone)
        NetManger.mService.byUserName("J23会员").blockingFirst()
        // Thirty days ahead is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above Int's
        // 2,147,483,647; the 30L keeps the product in Long.
        val until = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
        val user = Stand.backend.makeMember(phone, until)
        // AppHelper is refreshed with the user info fetched after makeMember, so VipActivity reads
        // the member state.
        AppHelper.setUserInfo(NetManger.mService.getUserInfo().blockingFirst())
        val vip = open(VipActivity::class.java)
        assertEquals("J23会员", vip.text(R.id.name))
        // The expiry date is formatted yyyy-MM-dd in Locale.CHINA, the same way the screen is
        // expected to show it.
        assertEquals("会员到期时间：" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(until)), vip.text(R.id.time))
        assertEquals("续费会员", vip.text(R.id.mGoIsVip))
        assertTrue(vip.findViewById<ImageView>(R.id.icon).drawable != null)
        // myOrders re-reads the backend each time it is called, so it always reflects the latest
        // orders.
        fun myOrders() = Stand.backend.orders().filter { it.userId == user.id }

        // Opens the PayDialog, picks the payment row and confirms; the dialog must close on
        // confirming.
        fun payBy(row: Int) {
            vip.click(R.id.mGoIsVip)
            val dialog = ShadowDialog.getLatestDialog() as PayDialog
            dialog.findViewById<View>(row).performClick()
            dialog.findViewById<View>(R.id.zhifu).performClick()
            assertFalse(dialog.isShowing)
        }
        // Row one is Alipay: here it answers unpaid, so VipPayActivity shows "支付失败" (payment
        // failed) and an order with status 0 is recorded.
        payBy(R.id.one)
        val alipay = idleUntilStarted(vip, VipPayActivity::class.java)
        assertEquals("支付失败", alipay.text(R.id.tv))
        assertEquals(listOf("支付宝" to 0), myOrders().map { it.payName to it.status })

        val sent = mutableListOf<BaseReq>()
        val api = field(vip, "mWxApi")
        val sdk = api.get(vip) as IWXAPI
        // The WeChat app is not installed here: the SDK's sendReq is recorded as the host would receive it.
        api.set(vip, Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as BaseReq).let { true } else m.invoke(sdk, *(args ?: emptyArray()))
        })
        // Row two is WeChat: the recorded PayReq must carry the app id and package value asserted
        // below, a prepayId starting with "wx" and a 32-character nonceStr.
        payBy(R.id.two)
        idleUntil("PayReq sent") { sent.isNotEmpty() }
        val req = sent.single() as PayReq
        assertEquals(listOf("YOUR_WX_APP_ID", "Sign=WXPay"), listOf(req.appId, req.packageValue))
        assertTrue(req.prepayId.startsWith("wx") && req.nonceStr.length == 32)
        assertEquals("微信支付", myOrders().last().payName)
        // A cancelled pay answer through WXPayEntryActivity finishes that activity, and the
        // membership screen then starts VipPayActivity showing failure.
        val entry = open(WXPayEntryActivity::class.java, wxPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL))
        assertTrue(entry.isFinishing)
        idleFor(10)
        val wechat = follow(vip, VipPayActivity::class.java)
        assertEquals("支付失败", wechat.text(R.id.tv))

        // Redeem codes: an empty field is refused at once, and an unknown code is refused by the
        // backend as invalid or used.
        vip.click(R.id.right)
        assertEquals("请输入兑换码", toast())
        vip.type(R.id.mEditText, "J23-CODE")
        vip.click(R.id.right)
        idleUntil("code refused") { toast() == "兑换码无效或已被使用" }
        // Row three opens VipCodeActivity with the same checks; its refusal replaces it with the
        // failure screen.
        payBy(R.id.three)
        val code = follow(vip, VipCodeActivity::class.java)
        code.click(R.id.right)
        assertEquals("请输入兑换码", toast())
        code.type(R.id.mEditText, "J23-CODE")
        code.click(R.id.right)
        val failed = idleUntilStarted(code, VipPayActivity::class.java)
        assertTrue(code.isFinishing)
        assertEquals("支付失败", failed.text(R.id.tv))

        // Marking the first order paid directly in the backend's data makes it the only order
        // expected in the list.
        myOrders().first().status = 1
        failed.click(R.id.tvCel)
        assertTrue(failed.isFinishing)
        // The order list is reached two ways, from the failure screen's tvCel and from
        // VipActivity's popup (tight, then tv2), and each must list only the paid order.
        for (orders in listOf(follow(failed, VipOrderActivity::class.java), run {
            vip.click(R.id.tight)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv2).performClick()
            follow(vip, VipOrderActivity::class.java)
        })) {
            val adapter = orders.findViewById<RecyclerView>(R.id.RecyclerView).adapter as VipAdapter
            idleUntil("orders listed") { adapter.data.isNotEmpty() }
            assertEquals(listOf(myOrders().first().createTime), adapter.data.map { it.createTime })
        }
    }

    @Test
    fun `J23 without network the order list closes its loading and refresh indicators`() {
        loginAs("13800062302")
        closesIndicatorsOffline(R.id.SmartRefreshLayout) { open(VipOrderActivity::class.java) }
    }

    @Test
    fun `J24 banner page shows its web content and saves the QR picture to the gallery`() {
        grantStorageAndCamera()
        // External storage is mounted with a DCIM folder, and LegacyMediaStore is registered under
        // the "media" authority so that the gallery insert can be inspected.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs()
        val gallery = LegacyMediaStore()
        ShadowContentResolver.registerProviderInternal("media", gallery)
        val banner = open(BannerActivity::class.java)
        // The banner's WebView is the first child of the R.id.web container.
        val web = banner.findViewById<ViewGroup>(R.id.web).getChildAt(0) as WebView
        assertEquals("http://downloads.example/download.png", shadowOf(web).lastLoadedUrl)
        banner.click(R.id.tight)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // tv1 in the popup saves the QR picture, toasts success and closes the popup.
        popup.contentView.findViewById<View>(R.id.tv1).performClick()
        assertEquals("二维码保存成功", toast())
        assertFalse(popup.isShowing)
        // Exactly one file must be written under DCIM/Camera.
        val saved = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.single()
        assertTrue(saved.length() > 0)
        // A single insert into EXTERNAL_CONTENT_URI must carry the saved path in DATA and the PNG
        // MIME type.
        val entry = gallery.inserted.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry.first)
        assertEquals(listOf(saved.absolutePath, "image/png"), listOf(entry.second.getAsString(MediaStore.Images.Media.DATA),
            entry.second.getAsString(MediaStore.Images.Media.MIME_TYPE)))
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertTrue(scan.data.toString().startsWith("content://media/"))
        // The picture the app shows is still usable: only a copy was saved and recycled.
        assertFalse((banner.getDrawable(R.drawable.download_app) as BitmapDrawable).bitmap.isRecycled)
    }

    @Test
    fun `J25 about us, agreements, sample products deleted after confirming, add product, photo view`() {
        assertEquals("关于我们", open(AboutUsActivity::class.java).text(R.id.title))
        val web = open(WebActivity::class.java, Intent().putExtra("WEB_JUMP_TYPE", 2))
        assertEquals("用户协议", web.text(R.id.title))
        assertEquals("http://download.travelapp.example/hzpservice.html",
            shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)

        val shops = open(PushShopListActivity::class.java)
        val rows = shops.findViewById<RecyclerView>(R.id.dataRv)
        val adapter = rows.adapter as BaseQuickAdapter<*, *>
        // The product list holds four items; cancelling the delete keeps all four, while Ok
        // removes just the second one and closes the dialog.
        assertEquals(4, adapter.data.size)
        val second = adapter.data[1]
        assertTrue(rows.row(1).findViewById<View>(R.id.del).performClick())
        val confirm = ShadowDialog.getLatestDialog() as IsDelWenZhangDialog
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
        val phone = photo.findViewById<PhoneView>(R.id.dd)
        // PhoneView is measured within 1080×1920 and drawn onto a bitmap of its measured size; the
        // first text it draws must have its baseline inside that height.
        phone.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST))
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(phone.measuredWidth, phone.measuredHeight,
            android.graphics.Bitmap.Config.ARGB_8888))
        phone.draw(canvas)
        val baseline = shadowOf(canvas).getDrawnTextEvent(0).y
        assertTrue("baseline $baseline", baseline > 0 && baseline < phone.measuredHeight)
    }

    @Test
    fun `J26 notice and update dialogs and the advertisement bar act as written`() {
        val host = open(AboutUsActivity::class.java)
        var went = 0
        // Without a listener, tvGo on the notice does nothing and the dialog stays open; with one,
        // the listener runs once and the dialog closes.
        val notice = OpenNoticeDialog(host).also { it.show() }
        notice.findViewById<View>(R.id.tvGo).performClick()
        assertTrue(notice.isShowing)
        notice.setOnClickInterface(object : OpenNoticeDialog.IOnClickInterface { override fun onClick() { went++ } })
        notice.findViewById<View>(R.id.tvGo).performClick()
        assertEquals(1, went)
        assertFalse(notice.isShowing)
        val update = UpdateAppDialog(host).also { it.show() }
        update.setOnClickInterface(object : UpdateAppDialog.IOnClickInterface { override fun onClick() { went++ } })
        // On the update dialog, tvNo closes it without calling the listener, while tvGo calls it
        // and closes.
        update.findViewById<View>(R.id.tvNo).performClick()
        assertFalse(update.isShowing)
        assertEquals(1, went)
        update.show()
        update.findViewById<View>(R.id.tvGo).performClick()
        assertEquals(2, went)
        assertFalse(update.isShowing)

        // With no app able to open the ad's link, the tap toasts "链接错误或无浏览器" (bad link or no
        // browser); once a handler is registered, it starts a chooser wrapping an ACTION_VIEW for
        // that URL, and jump_del hides the bar.
        val ad = AdvertisementView(host, Robolectric.buildAttributeSet().build())
        ad.findViewById<View>(R.id.jump_image).performClick()
        assertEquals("链接错误或无浏览器", toast())
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wandoujia.com/apps/8120630"))
        shadowOf(host.packageManager).addResolveInfoForIntent(view, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "browser.Main" }
        })
        ad.findViewById<View>(R.id.jump_image).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(view.data, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        ad.findViewById<View>(R.id.jump_del).performClick()
        assertEquals(View.GONE, ad.findViewById<View>(R.id.ll).visibility)
    }
}

/**
 * The device's media store as this app (target 29, requestLegacyExternalStorage) meets it: it accepts
 * the file path in _data. Robolectric's own fake refuses _data whatever the target.
 */
class LegacyMediaStore : ContentProvider() {
    /**
     * Records each insert with a copy of its values, so later changes by the caller do not show up
     * in the record.
     */
    val inserted = mutableListOf<Pair<Uri, ContentValues>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted.add(uri to ContentValues(values))
        // The returned URI carries the insert count as its id, so the first insert gets id 1.
        return ContentUris.withAppendedId(uri, inserted.size.toLong())
    }
    /**
     * Queries find nothing, and delete and update change nothing and report 0 rows.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
