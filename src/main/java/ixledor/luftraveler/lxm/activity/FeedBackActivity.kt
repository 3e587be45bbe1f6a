/*
 * Collects a feedback submission made of a category picked from three toggle text views, a content
 * text, a contact text and an image value that arrives over the event bus. initView binds the
 * views and then calls setOnClick, which wires the three category listeners and the submit button.
 * Each category tap restyles all three views so only the tapped one looks filled, and stores that
 * view's text in mType. mImgs is set only by onShopInfoModel when a "FEED_IMG" event arrives.
 * Submit checks content, contact and mImgs in that order, sends them with mType, and closes the
 * screen when the response code is 200.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarelix.commontres.model.NormalModel
import com.drarelix.commontres.model.UpFeedBackModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.asDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class FeedBackActivity : BaseActivity() {
    lateinit var mEditTextContent: EditText
    lateinit var mEditTextPhone: EditText
    /**
     * Stays null until a "FEED_IMG" event is received, and submit stops with a prompt while it is
     * null or empty.
     */
    var mImgs: String? = null
    private lateinit var tvQuestions: TextView
    private lateinit var tvComplaints: TextView
    private lateinit var tvAdvice: TextView
    /**
     * The category sent when no category view has been tapped. Each tap replaces it with the
     * tapped view's displayed text, so the value sent follows the layout's label text.
     */
    var mType = "建议"
    override fun layoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initData() {

    }

    override fun initView() {

        setBar(bindId(R.id.title), "反馈", bindId(R.id.back), true)
        tvQuestions = bindId(R.id.tvQuestions)
        tvComplaints = bindId(R.id.tvComplaints)
        tvAdvice = bindId(R.id.tvAdvice)

        mEditTextContent = bindId(R.id.content)
        mEditTextPhone = bindId(R.id.phone)
        // Must run after the views above are bound, because setOnClick reads the lateinit view
        // fields at once to attach listeners; calling it earlier would throw
        // UninitializedPropertyAccessException.
        setOnClick()
    }

    private fun setOnClick() {
        // All three listeners follow one pattern. The tapped view gets white text and the filled
        // background, and the other two get the other colour and the outlined background, so
        // exactly one view looks selected after any tap.
        tvAdvice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvAdvice.setTextColor(ContextCompat.getColor(this@FeedBackActivity, R.color.white))
                tvComplaints.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvQuestions.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvAdvice.background = asDrawable(R.drawable.tuoyuan_hongse)
                tvComplaints.background = asDrawable(R.drawable.tuoyuan_hongse_line)
                tvQuestions.background = asDrawable(R.drawable.tuoyuan_hongse_line)


                // Overwrites the category chosen by any earlier tap; only the last tap before
                // submit counts.
                mType = tvAdvice.text.toString()

            }

        })
        tvQuestions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvQuestions.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.white
                    )
                )
                tvQuestions.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse)
                tvComplaints.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvComplaints.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse_line)
                tvAdvice.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvAdvice.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse_line)

                mType = tvQuestions.text.toString()

            }

        })
        tvComplaints.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvComplaints.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.white
                    )
                )
                tvComplaints.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse)
                tvQuestions.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvQuestions.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse_line)
                tvAdvice.setTextColor(
                    ContextCompat.getColor(
                        this@FeedBackActivity,
                        R.color.color_FFF44355
                    )
                )
                tvAdvice.background =
                    ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.tuoyuan_hongse_line)

                mType = tvComplaints.text.toString()

            }


        })

        // The checks run in order and stop at the first failure, so each tap shows at most one
        // prompt. For example, with both content and contact empty, only the content prompt
        // appears.
        bindId<TextView>(R.id.sub).setOnClickListener {
            //反馈
            UmClick.onEvent(this, 28);
            if (mEditTextContent.text.toString().isEmpty()) {
                AppShowToast("请填写详情内容")
                return@setOnClickListener
            }
            if (mEditTextPhone.text.toString().isEmpty()) {
                AppShowToast("请填写联系方式")
                return@setOnClickListener
            }
            // TextUtils.isEmpty is true for both null and "", so this covers a screen where no
            // image event ever arrived.
            if (TextUtils.isEmpty(mImgs)) {
                AppShowToast("请上传图片")
                return@setOnClickListener
            }

            // The non-null assertion on mImgs holds here because the check above returned when it
            // was null.
            NetManger.mService.byFeeBack(
                UpFeedBackModel(
                    mImgs!!,
                    mEditTextContent.text.toString(),
                    mEditTextPhone.text.toString(),
                    mType
                )
            )
                .compose(RxSchedulers.ioToMain()).subscribe({ data: NormalModel ->
                    hideLoading()
                    // Only code 200 counts as success: a toast is shown and the screen closes. Any
                    // other code shows the response's msg and leaves the form filled for another
                    // try.
                    if (data.code == 200) {
                        AppShowToast(getString(R.string.feebback_msg))
                        finish()
                    } else {
                        AppShowToast(data.msg)
                    }
                }, { error: Throwable ->
                    hideLoading()
                    // An error with a null message shows no toast at all.
                    error.message?.let { msg -> AppShowToast(msg) }
                })


        }
    }

    /**
     * Receives every SendBusManger event while the activity is registered, on the main thread.
     * Only the "FEED_IMG" type is used, and its payload is cast to String.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        if (mSendBusManger.type == "FEED_IMG") {
            mImgs = mSendBusManger.t as String
        }
    }


}
