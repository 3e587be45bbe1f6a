/*
 * Lets the user publish an article made of a title, body text and images. Title and body come from
 * two filtered EditTexts. Image paths arrive separately as an EventBus event of type "FEED_IMG"
 * and are stored in mImgs as one comma-joined string. On submit, the inputs are checked in order
 * (title, then content, then images), and only then is an UpWenZhangModel sent through addArticle
 * on an IO thread, with results handled on the main thread. A response code of 200 closes the
 * screen; any other code or an error shows a toast.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.drarelix.commontres.model.UpWenZhangModel
import com.drarelix.commontres.model.WenZhangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//发布文章
@BindEventBus
class PushArticleActivity: BaseActivity(){

    override fun layoutId(): Int {
        return R.layout.activity_article
    }

    override fun initView() {
        setBar(bindId(R.id.title), "发布文章",bindId(R.id.back),true)
        mEdTitle = findViewById(R.id.mEdTitle)
        mEdContent = findViewById(R.id.mEdContent)
        AppHelper.setEmiliFilter(mEdContent)
        AppHelper.setEmiliFilter(mEdTitle)
        bindId<TextView>(R.id.sub).setOnClickListener{
            UmClick.onEvent(this, 25)
            // Only the length is checked, so a title made only of spaces still passes.
            val length = mEdTitle.text.toString().length
            when{
                length == 0 -> AppShowToast("请填写标题")
                mEdContent.text.toString().length == 0 -> AppShowToast("请填写内容")

                // mImgs stays null until a FEED_IMG event arrives; an empty image list joins to an
                // empty string, which this branch rejects as well.
                TextUtils.isEmpty(mImgs) -> AppShowToast("请上传图片")
                else -> {
                    // Both the success and error consumers call hideLoading, so the loading
                    // indicator clears whichever path runs.
                    showLoading()
                    NetManger.mService.addArticle(UpWenZhangModel(mEdTitle.text.toString(),mImgs,mEdContent.text.toString()))
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(
                            Consumer<WenZhangModel>{
                                hideLoading()
                                when (it.code) {
                                    200 -> {
                                        finish()
                                    }
                                    else -> {
                                        AppShowToast(it.msg)
                                    }
                                }
                            },
                            Consumer<Throwable>{
                                hideLoading()
                                    // A Throwable with a null message hides the loading indicator
                                    // but shows no toast.
                                    it.message?.let { message -> AppShowToast(message) }
                            }
                        )
                }
            }

        }
    }

    override fun initData() {
    }

    private lateinit var mEdTitle: EditText
    private lateinit var mEdContent: EditText
    /**
     * Null means no image event has been received yet.
     */
    private var mImgs:String? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        if (mSendBusManger.type == "FEED_IMG") {
            // Each event replaces the earlier value instead of adding to it; the cast assumes t
            // carries strings for this event type.
            mImgs = joinWithCommas(mSendBusManger.t as MutableList<String>)
        }
    }


    /**
     * Puts a comma before each element once the builder holds text, so ["a","b","c"] becomes
     * "a,b,c" and an empty list gives "".
     */
    private fun joinWithCommas(mDataString: List<String>): String {
        val builder = StringBuilder()
        val size = mDataString.size
        for (i in 0 until size) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(mDataString[i])
        }
        return builder.toString()
    }

}
