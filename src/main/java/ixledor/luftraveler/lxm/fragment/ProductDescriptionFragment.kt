/*
 * Shows a product's description and two stacked proportion bars inside a list header: one built
 * from hazard-level counts in a report JSON, the other from natural, synthetic and other
 * ingredient ratios. initView must run first, because it creates the RecyclerView, the adapter and
 * the inflated header, and every later update finds its views inside that header. Data arrives
 * through the event-bus subscriber onShopInfoModel on the main thread. It passes the model's data
 * to setEwgView and then to setRatioView. Each of those turns values into LinearLayout weights,
 * keeps them in its own share fields, and writes percentage and legend labels.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.ProductDescriptionAdapter
import ixledor.luftraveler.lxm.base.BaseFragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.asDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class ProductDescriptionFragment :  BaseFragment()  {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: ProductDescriptionAdapter? = null
    private var mHeaderView: View? = null
    private var mProductDecView: TextView? = null
    /**
     * Hazard shares, each a fraction of the hazard total between 0 and 1, used directly as layout
     * weights; setEwgView resets them to 0 on every call.
     */
    private var mLowShare = 0f
    private var mModerateShare = 0f
    private var mHighShare = 0f

    /**
     * Ingredient-ratio shares with the same meaning and reset rule, owned by setRatioView.
     */
    private var mNaturalShare = 0f
    private var mSyntheticShare = 0f
    private var mUnknownShare = 0f

    override fun getLayoutId(): Int = R.layout.fragment_product_description

    override fun initView() {
        // The non-null cast throws if the fragment view does not exist yet or lacks dataRv, so
        // this must run after the layout is inflated.
        mRecyclerView = view?.findViewById<View>(R.id.dataRv) as RecyclerView
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        mAdapter = ProductDescriptionAdapter()

         mHeaderView = LayoutInflater.from(activity).inflate(R.layout.fragment_product_description_header,null)
        mAdapter!!.setHeaderView(mHeaderView!!)

        mRecyclerView!!.adapter = mAdapter
        // 空数据分线是否展示header
        mAdapter!!.headerWithEmptyEnable = true
        mAdapter!!.animationEnable = true

        // Header widgets are looked up on mHeaderView rather than on the fragment root, because
        // they belong to the separately inflated header layout.
        mProductDecView  = mHeaderView?.findViewById(R.id.prodect_dec)
        // The jump icon opens a fixed web page through openBrowser; nothing happens while the
        // fragment has no context.
        mHeaderView!!.findViewById<ImageView>(R.id.jump).setOnClickListener {
            context?.let { openBrowser(it) }
        }
    }

    override fun lazyLoad() {
    }
    /**
     * The URL is fixed, so the only failure handled is that no installed app can view it.
     * resolveActivity is checked first because starting an intent with no handler throws
     * ActivityNotFoundException; in that case a toast is shown instead. The chooser makes the user
     * pick an app each time.
     */
    private fun openBrowser(context: Context){
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri = Uri.parse("https://www.wandoujia.com/apps/8120630")
        intent.data = uri
        if (intent.resolveActivity(context.packageManager) != null) {// 检查是否有程序能够处理 Intent
            val chooser: Intent =
                Intent.createChooser(intent, "请选择浏览器")
            context.startActivity(chooser)
        } else {
            AppShowToast("链接错误或无浏览器")
        }

    }
    /**
     * Runs on the main thread because it changes views. Events whose type is not "SHOP_INFO" are
     * ignored, and the payload is cast to a nullable ShopInfoModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        if (mSendBusManger.type == "SHOP_INFO") {
            val mShopInfoModel = mSendBusManger.t as ShopInfoModel?
            val mShopInfoModelData = mShopInfoModel?.data
            // With no data, the empty view is shown and the description and both bars keep
            // whatever they showed before.
            if (mShopInfoModelData == null) {
                mAdapter?.setEmptyView(R.layout.multiple_view_empty)
                return
            }

            mProductDecView?.text = mShopInfoModelData.descriptionCn

            // The two bars are filled independently and share no fields, so their order does not
            // matter.
            setEwgView(mShopInfoModelData)
            setRatioView(mShopInfoModelData)
        }
    }

    /**
     * Reads the three ratio strings from componentRatioJson and sizes the natural (green),
     * synthetic (tvYellow2) and other (gray) segments together with their percentage labels and
     * legends.
     */
    private fun setRatioView(mShopInfoModelData: ShopInfoModel.Data?) {
        val naturalRatio = JsonParseUtils.getString(mShopInfoModelData?.componentRatioJson, "natural_ratio")
        val syntheticRatio = JsonParseUtils.getString(mShopInfoModelData?.componentRatioJson, "synthetic_ratio")
        val unknownRatio = JsonParseUtils.getString(mShopInfoModelData?.componentRatioJson, "unknown_ratio")

        // 取 "(" 之前的数值部分（没有 "(" 时取整个值，缺少时为 0）
        val natural = naturalRatio.substringBeforeLast("(").trim().ifEmpty { "0" }
        val synthetic = syntheticRatio.substringBeforeLast("(").trim().ifEmpty { "0" }
        val unknown = unknownRatio.substringBeforeLast("(").trim().ifEmpty { "0" }


        // The ratio bar reuses the yellow drawable and color of the hazard bar, but on its own
        // views tvYellow2 and tvGreen.
        val mTvYellow = mHeaderView?.findViewById<TextView>(R.id.tvYellow2)
        val mTvGreen = mHeaderView?.findViewById<TextView>(R.id.tvGreen)

        // Each ratio's part before "(" must be a number, otherwise toFloat throws. Example: 60,
        // 30 and 10 give total 100 and weights 0.6, 0.3 and 0.1.
        val total = natural.toFloat() + synthetic.toFloat() + unknown.toFloat()

        // A share is computed only when its value is positive, so a segment with zero gets no
        // weight.
        mNaturalShare = 0f
        mSyntheticShare = 0f
        mUnknownShare = 0f
        if (natural.toFloat() > 0){
            mNaturalShare = natural.toFloat()/total
        }
        if (synthetic.toFloat() > 0){
            mSyntheticShare = synthetic.toFloat()/total
        }
        if (unknown.toFloat() > 0){
            mUnknownShare = unknown.toFloat()/total
        }

        // The green segment's drawable depends on whether any segment follows it: progress_green
        // when synthetic or other is positive, progress_green2 when natural stands alone.
        if (unknown.toFloat() > 0 || synthetic.toFloat() >0){
            mTvGreen?.background = R.drawable.progress_green.asDrawable()
        }else{
            mTvGreen?.background = R.drawable.progress_green2.asDrawable()
        }

        // The synthetic segment gets the progress_yellow drawable when it is the last visible
        // segment (other is zero or less), and a flat color when a gray segment follows it.
        if (unknown.toFloat() <= 0){
            mTvYellow?.background = R.drawable.progress_yellow.asDrawable()
        }else{
            mTvYellow?.setBackgroundColor(R.color.color_FFF1AD1A.asColor())
        }

        // Width 0 plus a weight makes each segment's width proportional to its share; a share of 0
        // collapses the segment.
        mTvGreen?.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mNaturalShare)

        if (mHeaderView != null){
            val tvGreenNum = mHeaderView?.findViewById<TextView>(R.id.tvGreenText)
            if (tvGreenNum != null){
                tvGreenNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mNaturalShare)
                // Example: a share of 0.6 gives 60f, which Utils.parseNum formats before the "%"
                // sign is added.
                tvGreenNum.text = "${Utils.parseNum(mNaturalShare * 100)}%"
            }
        }

        if (mTvYellow != null){
            mTvYellow.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mSyntheticShare).apply {
                // LayoutParams margins are in pixels, so the middle segment sits 2 px away from
                // each neighbour.
                marginEnd = 2
                marginStart = 2
            }
        }

        if (mHeaderView != null){
            val tvYellowNum = mHeaderView?.findViewById<TextView>(R.id.tvYellow2Text)
            if (tvYellowNum != null){
                // The label row repeats each bar segment's weight and margins so that every
                // percentage lines up under its segment.
                tvYellowNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mSyntheticShare).apply {
                    marginEnd = 2
                    marginStart = 2
                }
                tvYellowNum.text = "${Utils.parseNum(mSyntheticShare * 100)}%"
            }
        }

        if (mHeaderView != null){
            val tvGrayNum = mHeaderView?.findViewById<TextView>(R.id.tvGray)
            if (tvGrayNum != null){

                // The gray bar segment only gets a width; its percentage is written to tvGrayText
                // below.
                tvGrayNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mUnknownShare)
            }
        }

        if (mHeaderView != null){
            val tvGrayNum = mHeaderView?.findViewById<TextView>(R.id.tvGrayText)
            if (tvGrayNum != null){

                tvGrayNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mUnknownShare)
                tvGrayNum.text = "${Utils.parseNum(mUnknownShare * 100)}%"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.eg_green_text_num)
            if (values != null){
                // The legends show the raw value taken before "(", not the computed percentage;
                // for example, "60 (x)" shows as 60.
                values.text = "自然 $natural"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.eg_yellow_text_num)
            if (values != null){
                values.text = "合成 $synthetic"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.eg_gray_text_num)
            if (values != null){
                values.text = "其他 $unknown"
            }
        }
    }

    /**
     * Does the same job as setRatioView for the hazard bar, but with integer counts from
     * reportJson: blue for low, yellow for moderate, red for high.
     */
    private fun setEwgView(mShopInfoModelData: ShopInfoModel.Data?) {
        val mTvYellow = mHeaderView?.findViewById<TextView>(R.id.tvYellow)
        val mTvBlue = mHeaderView?.findViewById<TextView>(R.id.tvBlue)

        val blue = JsonParseUtils.getInt(mShopInfoModelData?.reportJson, "Low Hazard")
        val yellow = JsonParseUtils.getInt(mShopInfoModelData?.reportJson, "Moderate Hazard")
        val danger = JsonParseUtils.getInt(mShopInfoModelData?.reportJson, "High Hazard")

        // The blue segment's drawable depends on whether any segment follows it, the same way the
        // green one does in the ratio bar.
        if (yellow> 0 || danger > 0){
            mTvBlue?.background = R.drawable.progress_blue.asDrawable()
        }else{
            mTvBlue?.background = R.drawable.progress_blue2.asDrawable()
        }

        // Yellow is the last visible segment when the high count is zero or less, so it gets the
        // drawable; otherwise it gets a flat color.
        if (danger <= 0){
            mTvYellow?.background = R.drawable.progress_yellow.asDrawable()
        }else{
            mTvYellow?.setBackgroundColor(R.color.color_FFF1AD1A.asColor())
        }

        // Example: counts 5, 3 and 2 give total 10 and weights 0.5, 0.3 and 0.2. A count of zero
        // gives that segment no weight.
        val total = blue + yellow + danger
        // Resetting first means a count that falls to zero on a later event leaves its segment at
        // weight 0 instead of keeping the old share.
        mLowShare = 0f
        mModerateShare = 0f
        mHighShare = 0f

        if (blue > 0){
            mLowShare = blue.toFloat()/total
        }
        if (yellow > 0){
            mModerateShare = yellow.toFloat()/total
        }
        if (danger > 0){
            mHighShare = danger.toFloat()/total
        }

        // Each segment's weight is its share, so with counts 5, 3 and 2 the blue segment takes
        // half the bar width.
        mTvBlue?.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mLowShare)

        if (mHeaderView != null){
            val tvBlueNum = mHeaderView?.findViewById<TextView>(R.id.tvBlueText)
            if (tvBlueNum != null){
                tvBlueNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mLowShare)
                // Example: a share of 0.5 makes the label 50 as formatted by Utils.parseNum,
                // followed by "%".
                tvBlueNum.text = "${Utils.parseNum(mLowShare * 100)}%"
            }
        }

        if (mTvYellow != null){
            // This matches the margins of tvYellowText below, keeping the moderate label aligned
            // with its segment.
            mTvYellow.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mModerateShare).apply {
                marginEnd = 2
                marginStart = 2
            }
        }

        if (mHeaderView != null){
            val tvYellowNum = mHeaderView?.findViewById<TextView>(R.id.tvYellowText)
            if (tvYellowNum != null){
                tvYellowNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mModerateShare).apply {
                    marginEnd = 2
                    marginStart = 2
                }
                tvYellowNum.text = "${Utils.parseNum(mModerateShare * 100)}%"
            }
        }

        if (mHeaderView != null){
            val tvRedNum = mHeaderView?.findViewById<TextView>(R.id.tvRed)
            if (tvRedNum != null){

                // The red bar segment only gets a width; its percentage goes to tvRedText.
                tvRedNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mHighShare)
            }
        }

        if (mHeaderView != null){
            val tvRedNum = mHeaderView?.findViewById<TextView>(R.id.tvRedText)
            if (tvRedNum != null){

                tvRedNum.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,mHighShare)
                tvRedNum.text = "${Utils.parseNum(mHighShare * 100)}%"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.blue_text_num)
            if (values != null){
                // The legends show the raw counts parsed from reportJson, not percentages.
                values.text = "轻度危害 $blue"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.yellow_text_num)
            if (values != null){
                values.text = "中度危害 $yellow"
            }
        }

        if (mHeaderView != null){
            val values = mHeaderView?.findViewById<TextView>(R.id.red_text_num)
            if (values != null){
                values.text = "重度危害 $danger"
            }
        }

    }


}
