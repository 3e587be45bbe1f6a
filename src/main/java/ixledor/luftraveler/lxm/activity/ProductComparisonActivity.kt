/*
 * Shows an ingredient analysis for a product passed in through the launching intent. It fills
 * three lists (other, harmful and beneficial ingredients) and draws two proportional bars: one for
 * EWG hazard levels and one for the natural, synthetic and unknown share. initView binds the three
 * RecyclerViews and attaches their adapters. initData reads a ShopInfoModel from the intent's
 * "bundle" extra, parses its JSON fields into those adapters, then calls setEwgView and
 * setRatioView. Each bar is a row of views sized by LinearLayout weights, with the six num fields
 * holding each segment's fraction, and the percentage labels reuse the same weights.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.OtherIngredientsAdapter
import ixledor.luftraveler.lxm.adapter.ProductYouHaiAdapter
import ixledor.luftraveler.lxm.adapter.ProductYouYiAdapter
import ixledor.luftraveler.lxm.base.BaseActivity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.ShopInfoModel
import com.drarelix.commontres.model.ShopInfoModelOther
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.asDrawable

class ProductComparisonActivity : BaseActivity() {
    private lateinit var mGoodRecyclerView: RecyclerView
    private lateinit var mNoRecyclerView: RecyclerView
    private lateinit var mDataRecyclerView: RecyclerView

    private val mGoodAdapter by lazy { ProductYouYiAdapter() }
    private val mNoAdapter by lazy { ProductYouHaiAdapter() }
    private val mAdapter by lazy { OtherIngredientsAdapter() }

    /**
     * Fractions for the EWG bar (num11 low, num12 moderate, num13 high) and the ratio bar (num21
     * natural, num22 synthetic, num23 unknown); each stays 0 when its count is not positive, which
     * gives that segment zero weight.
     */
    private var num11 = 0f
    private var num12 = 0f
    private var num13 = 0f
    private var num21 = 0f
    private var num22 = 0f
    private var num23 = 0f

    override fun layoutId(): Int {
        return  R.layout.activity_product_comparison
    }

    override fun initView() {
        // Views are bound before initRecyclerViewView because it reads these lateinit fields, and
        // calling it earlier would throw UninitializedPropertyAccessException.
        setBar(findViewById<TextView>(R.id.title), "配料分析", findViewById<ImageView>(R.id.back), true)
        mGoodRecyclerView = bindId(R.id.mGoodRecyclerView)
        mNoRecyclerView = bindId(R.id.mNoRecyclerView)
        mDataRecyclerView = bindId(R.id.dataRv)
        initRecyclerViewView()
        UmClick.onEvent(this, 38)
    }
    override fun initData() {
        // Without a "bundle" extra, only the empty views are shown; a missing "bean" still
        // proceeds, and a null data object is then passed to every parser below.
        intent.getBundleExtra("bundle")?.let { bundle ->
            val bean = bundle["bean"] as ShopInfoModel?
            val mShopInfoModelData = bean?.data

            // Other ingredients are parsed straight from componentJson, while harmful and
            // beneficial ones go through getJSONArray first; both of those lists use
            // ShopInfoModelYouHai as the row type.
            val mShopInfoModel = JsonParseUtils.parseJsonArray2ListFastJson(mShopInfoModelData?.componentJson,ShopInfoModelOther::class.java)
            mAdapter.setList(mShopInfoModel)

            val mShopInfoModelyouHai = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(mShopInfoModelData?.harmfulnessJson),
                    ShopInfoModelYouHai::class.java)
            mNoAdapter.setList(mShopInfoModelyouHai)


            val mShopInfoModelyouYi = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(mShopInfoModelData?.beneficialJson),ShopInfoModelYouHai::class.java)
            mGoodAdapter.setList(mShopInfoModelyouYi)

            setEwgView(mShopInfoModelData)
            setRatioView(mShopInfoModelData)
        }

    }

    private fun initRecyclerViewView() {
        mGoodRecyclerView.layoutManager = LinearLayoutManager(this)
        mNoRecyclerView.layoutManager = LinearLayoutManager(this)
        mDataRecyclerView.layoutManager = LinearLayoutManager(this)
        // Each adapter shows the shared empty layout when its list is empty, so a product with no
        // harmful ingredients still renders a placeholder.
        mGoodAdapter.setEmptyView(R.layout.multiple_view_empty)
        mNoAdapter.setEmptyView(R.layout.multiple_view_empty)
        mAdapter.setEmptyView(R.layout.multiple_view_empty)
        mGoodAdapter.animationEnable = true
        mNoAdapter.animationEnable = true
        mAdapter.animationEnable = true
        mGoodRecyclerView.adapter = mGoodAdapter
        mNoRecyclerView.adapter = mNoAdapter
        mDataRecyclerView.adapter = mAdapter
    }
    @SuppressLint("SetTextI18n")
    private fun setRatioView(mShopInfoModelData: ShopInfoModel.Data?) {
        // All three ratios are read from the same componentRatioJson object under separate keys.
        val naturalRatio = JsonParseUtils.getString(mShopInfoModelData?.componentRatioJson,"natural_ratio")
        val syntheticRatio = JsonParseUtils.getString(mShopInfoModelData?.componentRatioJson,"synthetic_ratio")
        val unknownRatio = JsonParseUtils.getString( mShopInfoModelData?.componentRatioJson,"unknown_ratio")

        // Values look like "<number> (...)"; keep only the number before the last "(", the whole
        // value when it has none, and 0 when the value is missing
        val naturalRatio1 = naturalRatio.substringBeforeLast("(")
        // Example: "3 (30%)" becomes "3 " and then "3"; the trim lambda strips every char up to
        // and including space. Each result must be an integer string, because Integer.valueOf
        // below throws NumberFormatException otherwise.
        val natural_ratio: String = naturalRatio1.trim { it <= ' ' }.ifEmpty { "0" }
        val synthetic_ratio1 = syntheticRatio.substringBeforeLast("(")
        val synthetic_ratio: String = synthetic_ratio1.trim { it <= ' ' }.ifEmpty { "0" }
        val unknown_ratio1 = unknownRatio.substringBeforeLast("(")
        val unknown_ratio: String = unknown_ratio1.trim { it <= ' ' }.ifEmpty { "0" }

        val tvYellow2 = bindId<TextView>(R.id.tvYellow2)
        // The yellow segment gets the progress_yellow drawable when there is no unknown part, and
        // a flat color when an unknown segment follows it.
        if (Integer.valueOf(unknown_ratio) <= 0) {
            tvYellow2.background = R.drawable.progress_yellow.asDrawable()
        } else {
            tvYellow2.setBackgroundColor(R.color.color_FFF1AD1A.asColor())
        }
        // With non-negative parts, a total of 0 means every guard below fails, so no division by 0
        // happens. Example: 3, 5 and 2 give a total of 10 and fractions 0.3, 0.5 and 0.2.
        val total: Int = (Integer.valueOf(natural_ratio) + Integer.valueOf(synthetic_ratio) + Integer.valueOf(unknown_ratio))
        val tvGreen = bindId<TextView>(R.id.tvGreen)
        // progress_green2 is used when natural is the only non-zero part, and progress_green
        // otherwise.
        if (Integer.valueOf(unknown_ratio) <= 0 && Integer.valueOf(synthetic_ratio) <= 0) {
            tvGreen.background = R.drawable.progress_green2.asDrawable()
        } else {
            tvGreen.background = R.drawable.progress_green.asDrawable()
        }
        if (Integer.valueOf(natural_ratio) > 0) {
            num21 = natural_ratio.toInt().toFloat() / total
        }
        if (Integer.valueOf(synthetic_ratio) > 0) {
            num22 = synthetic_ratio.toInt().toFloat() / total
        }
        if (Integer.valueOf(unknown_ratio) > 0) {
            num23 = unknown_ratio.toInt().toFloat() / total
        }
        // A width of 0 with a weight makes LinearLayout share the row's width in proportion to
        // num21, num22 and num23; each label uses its segment's weight so the two stay aligned.
        tvGreen.setLayoutParams(LinearLayout
                .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num21))
        val tvGreenText = bindId<TextView>(R.id.tvGreenText)
        tvGreenText.setLayoutParams(LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, num21))
        // The percentage is the fraction times 100, so 0.3 becomes 30.0 before Utils.parseNum
        // formats it.
        tvGreenText.text = Utils.parseNum(num21 * 100.0f) + "%"
        val params2 = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, num22)
        // The middle segment and its label both get 2-pixel margins on each side, so their gaps
        // and label positions match.
        params2.marginEnd = 2
        params2.marginStart = 2
        tvYellow2.setLayoutParams(params2)
        val tvYellow2Text = bindId<TextView>(R.id.tvYellow2Text)
        val params3 = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, num22)
        params3.marginEnd = 2
        params3.marginStart = 2
        tvYellow2Text.setLayoutParams(params3)
        tvYellow2Text.text = Utils.parseNum(num22 * 100.0f) + "%"
        val tvGray = bindId<TextView>(R.id.tvGray)
        tvGray.setLayoutParams(LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, num23))
        val tvGrayText = bindId<TextView>(R.id.tvGrayText)
        tvGrayText.setLayoutParams(LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, num23))
        tvGrayText.text = Utils.parseNum(num23 * 100.0f) + "%"
        // The legend shows the trimmed ratio value as read, not the computed percentage.
        bindId<TextView>(R.id.eg_green_text_num).text = "自然 $natural_ratio"
        bindId<TextView>(R.id.eg_yellow_text_num).text = "合成 $synthetic_ratio"
        bindId<TextView>(R.id.eg_gray_text_num).text = "其他 $unknown_ratio"
    }

    /**
     * EWG
     */
    @SuppressLint("SetTextI18n")
    private fun setEwgView(mShopInfoModelData: ShopInfoModel.Data?) {
        val tvYellow = bindId<TextView>(R.id.tvYellow)
        // EWG counts come from reportJson under three hazard keys; their sum is the denominator
        // for the bar.
        val ewgLow = JsonParseUtils.getInt(mShopInfoModelData?.reportJson,"Low Hazard")
        val ewgMedium = JsonParseUtils.getInt(mShopInfoModelData?.reportJson,"Moderate Hazard")
        val ewgHigh = JsonParseUtils.getInt(mShopInfoModelData?.reportJson,"High Hazard")
        // Same rule as the ratio bar: drawable when no high-hazard segment follows yellow, and a
        // flat color otherwise.
        if (ewgHigh <= 0) {
            tvYellow.background = R.drawable.progress_yellow.asDrawable()
        } else {
            tvYellow.setBackgroundColor(R.color.color_FFF1AD1A.asColor())
        }
        val tvBlue = bindId<TextView>(R.id.tvBlue)
        if (ewgHigh <= 0) {
            tvYellow.background = R.drawable.progress_yellow.asDrawable()
        } else {
            tvYellow.setBackgroundColor(R.color.color_FFF1AD1A.asColor())
        }
        // progress_blue2 marks the case where low hazard is the only non-zero part.
        if (ewgHigh <= 0 && ewgMedium <= 0) {
            tvBlue.background = R.drawable.progress_blue2.asDrawable()
        } else {
            tvBlue.background = R.drawable.progress_blue.asDrawable()
        }
        // Example: 4 low, 1 moderate and 0 high give an all of 5, num11 0.8 and num12 0.2, while
        // num13 stays 0, so the red segment collapses to zero width.
        val all = ewgLow + ewgMedium + ewgHigh
        if (ewgLow > 0) {
            num11 = ewgLow.toFloat() / all
        }
        if (ewgMedium > 0) {
            num12 = ewgMedium.toFloat() / all
        }
        if (ewgHigh > 0) {
            num13 = ewgHigh.toFloat() / all
        }
        tvBlue.setLayoutParams(LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num11))
        val tvBlueText = bindId<TextView>(R.id.tvBlueText)
        tvBlueText.setLayoutParams(LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num11))
        tvBlueText.text = Utils.parseNum(num11 * 100.0f) + "%"
        // These are the same 2-pixel side margins as the synthetic segment in setRatioView,
        // applied to both the yellow segment and its label.
        val params2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num12)
        params2.marginEnd = 2
        params2.marginStart = 2
        tvYellow.setLayoutParams(params2)
        val tvYellowText = bindId<TextView>(R.id.tvYellowText)
        val params3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num12)
        params3.marginEnd = 2
        params3.marginStart = 2
        tvYellowText.setLayoutParams(params3)
        tvYellowText.text = Utils.parseNum(num12 * 100.0f) + "%"
        val tvRed = bindId<TextView>(R.id.tvRed)
        tvRed.setLayoutParams(LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num13))
        val tvRedText = bindId<TextView>(R.id.tvRedText)
        tvRedText.setLayoutParams(LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, num13))
        tvRedText.text = Utils.parseNum(num13 * 100.0f) + "%"
        // The legend shows the raw counts next to the mild, moderate and severe hazard labels.
        bindId<TextView>(R.id.blue_text_num).text = "轻度危害 $ewgLow"
        bindId<TextView>(R.id.yellow_text_num).text = "中度危害 $ewgMedium"
        bindId<TextView>(R.id.red_text_num).text = "重度危害 $ewgHigh"
    }


}
