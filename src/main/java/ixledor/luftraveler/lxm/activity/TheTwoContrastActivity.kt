/*
 * Shows two products side by side, one column each: the product ids come from the launching
 * intent, and each id gets its own shop-info request. initView must bind every view and attach the
 * three adapter pairs before the responses arrive, because both success callbacks write into those
 * lateinit views. Each callback fills one column with the image, description, country and brand,
 * harmful and beneficial ingredient lists, and component list. It then turns the low, moderate and
 * high hazard counts from the report JSON into three weighted bar segments with percentage labels.
 * The share of each level is kept in the num fields for that column.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.CfOneAdapter
import ixledor.luftraveler.lxm.adapter.ProductYouHaiAdapter
import ixledor.luftraveler.lxm.adapter.ProductYouYiAdapter
import ixledor.luftraveler.lxm.base.BaseActivity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarelix.commontres.model.ShopInfoModelOther
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.asColor
import com.drarelix.commontres.util.asDrawable
import com.drarelix.commontres.util.loadUserIcon

class TheTwoContrastActivity : BaseActivity() {
    private lateinit var mYouHaiOneRecyclerView: RecyclerView
    private lateinit var mYouHaiTwoRecyclerView: RecyclerView

    /**
     * The adapters are built on first use, which happens in initView when they are attached to
     * their RecyclerViews; later setList calls then refill what is already on screen.
     */
    private val mYouHaiOneAdapter by lazy { ProductYouHaiAdapter() }
    private val mYouHaiTwoAdapter by lazy { ProductYouHaiAdapter() }

    private lateinit var mGoodOneRecyclerView: RecyclerView
    private lateinit var mGoodTwoRecyclerView: RecyclerView

    private val mGoodOneAdapter by lazy { ProductYouYiAdapter() }
    private val mGoodTwoAdapter by lazy { ProductYouYiAdapter() }

    private lateinit var mCfOneRecyclerView: RecyclerView
    private lateinit var mCfTwoRecyclerView: RecyclerView

    private val mCfOneAdapter by lazy { CfOneAdapter() }
    private val mCfTwoAdapter by lazy { CfOneAdapter() }

    /**
     * The views named Num are the coloured bar segments, the Text views are percentage labels
     * sized by the same weight, and the TextShow views show the raw count for each hazard level.
     */
    private lateinit var mOneBuleNum: TextView
    private lateinit var mOneYellowNum: TextView
    private lateinit var mOneRedNum: TextView

    private lateinit var mOneBuleNumText: TextView
    private lateinit var mOneYellowNumText: TextView
    private lateinit var mOneRedNumText: TextView

    private lateinit var mOneBuleNumTextShow: TextView
    private lateinit var mOneYellowNumTextShow: TextView
    private lateinit var mOneRedNumTextShow: TextView

    private lateinit var mTwoBuleNum: TextView
    private lateinit var mTwoYellowNum: TextView
    private lateinit var mTwoRedNum: TextView

    private lateinit var mLogoOne: ImageView
    private lateinit var mLogoTwo: ImageView


    private lateinit var mTwoBuleNumText: TextView
    private lateinit var mTwoYellowNumText: TextView
    private lateinit var mTwoRedNumText: TextView


    private lateinit var mTwoBuleNumTextShow: TextView
    private lateinit var mTwoYellowNumTextShow: TextView
    private lateinit var mTwoRedNumTextShow: TextView


    /**
     * Falls back to "1" when the extra is missing or is not a String, so a bad intent still loads
     * product "1" instead of failing.
     */
    private val mId1 by lazy { intent?.extras?.get("idOne") as? String ?: "1" }
    private val mId2 by lazy { intent?.extras?.get("idTwo") as? String ?: "1" }

    /**
     * Weights for column one's low, moderate and high segments. Each stays 0 unless that level's
     * count is above zero, so a level with no hits gets no width.
     */
    private var num1: Float = 0f
    private var num2: Float = 0f
    private var num3: Float = 0f

    /**
     * The same three weights for column two, kept apart so the two responses, which may arrive in
     * any order, never overwrite each other.
     */
    private var num21: Float = 0f
    private var num22: Float = 0f
    private var num23: Float = 0f


    override fun layoutId(): Int = R.layout.activity_the_two_contrast

    /**
     * Both requests start here and run at the same time. Their results only touch views, adapters
     * and weight fields of their own column.
     */
    override fun initData() {
        getData()
    }

    /**
     * Binds every view and gives each list a vertical LinearLayoutManager and its adapter; the
     * hazard views are looked up after the lists are set up.
     */
    override fun initView() {
        setBar(findViewById<TextView>(R.id.title), "产品对比", findViewById<ImageView>(R.id.back), true)
        mYouHaiOneRecyclerView = bindId(R.id.OneRv)
        mYouHaiTwoRecyclerView = bindId(R.id.TwoRv)

        mGoodOneRecyclerView = bindId(R.id.GoodOneRv)
        mGoodTwoRecyclerView = bindId(R.id.GoodTwoRv)

        mCfOneRecyclerView = bindId(R.id.CfOneRv)
        mCfTwoRecyclerView = bindId(R.id.CfTwoRv)

        mLogoOne = bindId(R.id.oneIv)
        mLogoTwo = bindId(R.id.logowo)

        mYouHaiOneRecyclerView.layoutManager = LinearLayoutManager(this)
        mYouHaiTwoRecyclerView.layoutManager = LinearLayoutManager(this)

        mGoodOneRecyclerView.layoutManager = LinearLayoutManager(this)
        mGoodTwoRecyclerView.layoutManager = LinearLayoutManager(this)

        mCfOneRecyclerView.layoutManager = LinearLayoutManager(this)
        mCfTwoRecyclerView.layoutManager = LinearLayoutManager(this)

        mYouHaiOneRecyclerView.adapter = mYouHaiOneAdapter
        mYouHaiTwoRecyclerView.adapter = mYouHaiTwoAdapter

        mGoodOneRecyclerView.adapter = mGoodOneAdapter
        mGoodTwoRecyclerView.adapter = mGoodTwoAdapter

        mCfOneRecyclerView.adapter = mCfOneAdapter
        mCfTwoRecyclerView.adapter = mCfTwoAdapter
        UmClick.onEvent(this, 39)
        mOneBuleNum = bindId(R.id.tvBlue)
        mOneBuleNumText = bindId(R.id.tvBlueText)
        mOneBuleNumTextShow = bindId(R.id.oneblueshow)

        mOneYellowNum = bindId(R.id.tvYellow)
        mOneYellowNumText = bindId(R.id.tvYellowText)
        mOneYellowNumTextShow = bindId(R.id.tvYellowTextshow)

        mOneRedNum = bindId(R.id.tvRed)
        mOneRedNumText = bindId(R.id.tvRedText)
        mOneRedNumTextShow = bindId(R.id.tvRedTextshow)

        mTwoBuleNum = bindId(R.id.tvBlueTwo)
        mTwoBuleNumText = bindId(R.id.tvBlueTextTwo)
        mTwoBuleNumTextShow = bindId(R.id.showtvBlueTextTwo)

        mTwoYellowNum = bindId(R.id.tvYellowTwo)
        mTwoYellowNumText = bindId(R.id.tvYellowTextTwo)
        mTwoYellowNumTextShow = bindId(R.id.tvYellowTextTwoshow)

        mTwoRedNum = bindId(R.id.tvRedTwo)
        mTwoRedNumText = bindId(R.id.tvRedTextTwo)
        mTwoRedNumTextShow = bindId(R.id.tvRedTextTwoshow)

    }

    /**
     * The two subscriptions repeat the same steps, one column each. Both error callbacks are
     * empty, so a failed request leaves that column as it was laid out.
     */
    private fun getData() {
        NetManger.mService.getShopInfo(mId1)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                mLogoOne.loadUserIcon(it.data.productImages)
                // oneDec, city1 and brand1 are looked up again on each response instead of being
                // kept in fields.
                bindId<TextView>(R.id.oneDec).text = it.data.descriptionCn
                // Country and brand are written only when the text is non-empty, so an empty value
                // leaves the layout's own text in place.
                if (it.data.countryName.isNotEmpty()) {
                    bindId<TextView>(R.id.city1).text = "国家:${it.data.countryName}"
                }
                if (it.data.brandName.isNotEmpty()) {
                    bindId<TextView>(R.id.brand1).text = "品牌:${it.data.brandName}"
                }
                // Harmful and beneficial ingredients are read as JSON arrays into
                // ShopInfoModelYouHai rows. The component list goes through a separate FastJson
                // parse into ShopInfoModelOther.
                val harmfulList = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(it.data.harmfulnessJson),ShopInfoModelYouHai::class.java )
                mYouHaiOneAdapter.setList(harmfulList)

                val beneficialList = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(it.data.beneficialJson),ShopInfoModelYouHai::class.java)
                mGoodOneAdapter.setList(beneficialList)

                val componentList = JsonParseUtils.parseJsonArray2ListFastJson(it.data.componentJson,ShopInfoModelOther::class.java)
                mCfOneAdapter.setList(componentList)
                // The report JSON holds one integer count per hazard level, read under the keys
                // "Low Hazard", "Moderate Hazard" and "High Hazard".
                val low = JsonParseUtils.getInt(it.data.reportJson, "Low Hazard")
                val moderate = JsonParseUtils.getInt(it.data.reportJson, "Moderate Hazard")
                val high = JsonParseUtils.getInt(it.data.reportJson, "High Hazard")
                // The low segment uses progress_blue whenever a moderate or high segment follows
                // it, and progress_blue2 only when low is the sole level present.
                if (high > 0|| moderate>0) {
                    mOneBuleNum.background=asDrawable(R.drawable.progress_blue)
                } else {
                    mOneBuleNum.background=asDrawable(R.drawable.progress_blue2)
                }
                // The moderate segment uses the progress_yellow drawable when there is no high
                // hazard. Otherwise it gets a flat colour so it meets the red segment without the
                // drawable's styling.
                if (high <= 0) {
                    mOneYellowNum.background= asDrawable(R.drawable.progress_yellow)
                } else {
                    mOneYellowNum.setBackgroundColor(asColor(R.color.color_FFF1AD1A))
                }
                mOneBuleNumTextShow.text = "轻度危害 $low"
                mOneYellowNumTextShow.text = "中度危害 $moderate"
                mOneRedNumTextShow.text = "重度危害 $high"

                // Each hazard level's share of the total sets its bar weight
                val all = low + moderate + high
                // Each share is computed only for a positive count, which also keeps all from
                // being a zero divisor. Example: low 3, moderate 1, high 0 gives all 4, so num1
                // 0.75, num2 0.25 and num3 stays 0.
                if (low > 0) {
                    num1 = low / all.toFloat()
                }
                if (moderate > 0) {
                    num2 = moderate / all.toFloat()
                }
                if (high > 0) {
                    num3 = high / all.toFloat()
                }
                // A width of 0 with a weight makes the parent LinearLayout split its width in
                // proportion to num1, num2 and num3. With 0.75 and 0.25, the blue segment takes
                // three quarters and red takes none.
                mOneBuleNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num1
                )
                // The label gets the bar's weight, so its share of its row matches the bar segment
                // above or beside it.
                mOneBuleNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num1
                )
                // The share is scaled to a percentage before formatting; num1 0.75 is passed as 75
                // and shown with a trailing "%".
                mOneBuleNumText.text = "${Utils.parseNum(num1 * 100)}%"


                mOneYellowNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num2
                ).apply {
                    // These margins are in pixels and add a 2-pixel gap on each side of the yellow
                    // segment and its label, splitting it from the blue and red segments.
                    marginStart = 2
                    marginEnd = 2
                }
                mOneYellowNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num2
                ).apply {
                    marginStart = 2
                    marginEnd = 2
                }
                mOneYellowNumText.text = "${Utils.parseNum(num2 * 100)}%"

                mOneRedNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num3
                )
                mOneRedNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num3
                )
                mOneRedNumText.text = "${Utils.parseNum(num3 * 100)}%"
            }, {})


        // The second column repeats the first one's steps for mId2 and writes to the Two views,
        // adapters and num21 to num23.
        NetManger.mService.getShopInfo(mId2)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                mLogoTwo.loadUserIcon(it.data.productImages)
                bindId<TextView>(R.id.twoDec).text = it.data.descriptionCn
                if (it.data.countryName.isNotEmpty()) {
                    bindId<TextView>(R.id.city2).text = "国家:${it.data.countryName}"
                }
                if (it.data.brandName.isNotEmpty()) {
                    bindId<TextView>(R.id.brand2).text = "品牌:${it.data.brandName}"
                }
                val harmfulList = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(it.data.harmfulnessJson),ShopInfoModelYouHai::class.java)
                mYouHaiTwoAdapter.setList(harmfulList)

                val beneficialList = JsonParseUtils.parseJsonArray2List(JsonParseUtils.getJSONArray(it.data.beneficialJson),ShopInfoModelYouHai::class.java)
                mGoodTwoAdapter.setList(beneficialList)

                val componentList = JsonParseUtils.parseJsonArray2ListFastJson(it.data.componentJson,ShopInfoModelOther::class.java)
                mCfTwoAdapter.setList(componentList)
                val low = JsonParseUtils.getInt(it.data.reportJson, "Low Hazard")
                val moderate = JsonParseUtils.getInt(it.data.reportJson, "Moderate Hazard")
                val high = JsonParseUtils.getInt(it.data.reportJson, "High Hazard")
                // The yellow drawable is used only when high is exactly 0. Any other value of high
                // gets the flat colour.
                if (high == 0) {
                    mTwoYellowNum.background=asDrawable(R.drawable.progress_yellow)
                } else {
                    mTwoYellowNum.setBackgroundColor(asColor(R.color.color_FFF1AD1A))
                }
                mTwoBuleNumTextShow.text = "轻度危害 $low"
                mTwoYellowNumTextShow.text = "中度危害 $moderate"
                mTwoRedNumTextShow.text = "重度危害 $high"
                // As in column one, the blue segment changes drawable depending on whether a
                // moderate or high segment comes after it.
                if (high > 0 || moderate > 0) {
                    mTwoBuleNum.background=asDrawable(R.drawable.progress_blue)
                } else {
                    mTwoBuleNum.background=asDrawable(R.drawable.progress_blue2)
                }
                // Each hazard level's share of the total sets its bar weight
                val all = low + moderate + high
                // Example: low 0, moderate 2, high 2 gives all 4. num21 stays 0, while num22 and
                // num23 are each 0.5, so yellow and red split the row equally.
                if (low > 0) {
                    num21 = low / all.toFloat()
                }
                if (moderate > 0) {
                    num22 = moderate / all.toFloat()
                }
                if (high > 0) {
                    num23 = high / all.toFloat()
                }
                mTwoBuleNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num21
                )
                mTwoBuleNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num21
                )
                mTwoBuleNumText.text = "${Utils.parseNum(num21 * 100)}%"


                // The yellow bar and its label both get num22 and the same 2-pixel margins, so
                // their widths match.
                mTwoYellowNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num22
                ).apply {
                    marginStart = 2
                    marginEnd = 2
                }
                mTwoYellowNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num22
                ).apply {
                    marginStart = 2
                    marginEnd = 2
                }
                mTwoYellowNumText.text = "${Utils.parseNum(num22 * 100)}%"

                mTwoRedNum.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num23
                )
                mTwoRedNumText.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, num23
                )
                // The red label is shown even when num23 is 0, in which case the text holds the
                // formatted zero and the segment has no weight.
                mTwoRedNumText.text = "${Utils.parseNum(num23 * 100)}%"
            }, {})
    }
}
