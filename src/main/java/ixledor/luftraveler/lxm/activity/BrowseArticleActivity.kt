/*
 * Shows one article, fetched by the "id" extra: its title, content, author, creation time and an
 * image banner. A loading state covers the scroll view until the request returns. On success the
 * article fields are filled and the comma-separated image string becomes the banner's URL list. On
 * failure the page shows its error state and, if there is one, a toast with the error message.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.BannerImageAdapter2
import ixledor.luftraveler.lxm.base.BaseActivity
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.view.JustifyTextView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class BrowseArticleActivity : BaseActivity() {
    lateinit var mBannerView: Banner<String, BannerImageAdapter2>
    lateinit var mTitle: JustifyTextView
    lateinit var mContent: JustifyTextView
    lateinit var mNestedScrollView: NestedScrollView
    /**
     * Only a String extra is used; any other type, or a missing extra, falls back to "0".
     */
    private val id by lazy {
        val extra = intent?.extras?.get("id")
        if (extra is String) {
            extra
        } else "0"
    }

    var imageUrls: MutableList<String> = ArrayList()
    override fun initData() {
        showPagerStatus(mNestedScrollView)
            .showLoading()
        NetManger.mService.getWen(id.toInt())
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                runOnUiThread {
                    // 回到ui线程
                    showPagerStatus(mNestedScrollView)
                        .showContent()
                }
                mTitle.setText(it.data.title)
                mContent.text = it.data.content
                // The image field is split on commas, for example "a.jpg,b.jpg" gives two banner
                // pages.
                val split = it.data.image.split(",")
                split.forEach {
                    imageUrls.add(it)
                }
                // imageUrls is never cleared, so the banner gets everything appended so far.
                mBannerView.setAdapter(BannerImageAdapter2(imageUrls))
                bindId<TextView>(R.id.author).setText(it.data.name)
                bindId<TextView>(R.id.time).setText(it.data.createTime)
            }, {
                showPagerStatus(mNestedScrollView).showError()
                it.message?.let { msg -> AppShowToast(msg) }
            })
    }

    override fun initView() {
        setBar(findViewById(R.id.title), "文章浏览", findViewById(R.id.back), true)
        mBannerView = bindId(R.id.banner)
        mTitle = bindId(R.id.titl2e)
        mContent = bindId(R.id.content)
        mNestedScrollView = bindId(R.id.me)
        // This ties the banner to the activity lifecycle, so its autoplay follows the page's start
        // and stop.
        mBannerView.addBannerLifecycleObserver(this)
        mBannerView.setIndicator(CircleIndicator(this))
        mBannerView.setBannerRound(20F)
    }

    override fun layoutId(): Int = R.layout.activity_browse_the_article

}
