/*
 * Binds ShopInfoModelYouHai concern entries into adapter_product_description rows. Each bind
 * clears and then loads the SVG icon, puts the extra_info count on a red badge, and turns known
 * English title and sub_title labels into Chinese display text. Each field is set on every bind,
 * so a reused row keeps nothing from its earlier item. ProductYouYiAdapter follows the same steps
 * with benefit labels and a green badge.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.util.loadSvg

class ProductYouHaiAdapter :
    BaseQuickAdapter<ShopInfoModelYouHai, BaseViewHolder>(R.layout.adapter_product_description) {
    override fun convert(holder: BaseViewHolder, item: ShopInfoModelYouHai) {
        // The SVG loads only for a non-null, non-empty ico; otherwise the image view is left empty.
        holder.setImageDrawable(R.id.indexImg, null)
        if (item?.ico != null) {
            if (item.ico.isNotEmpty()){
                holder.getView<ImageView>(R.id.indexImg).loadSvg(item.ico)
            }
        }
        // The red badge is set for every item, even when the count reads 无.
        holder.setBackgroundResource(R.id.indexType, R.mipmap.ic_red)
        // An empty list shows 无; otherwise the size is shown, e.g. three entries give "3", while a
        // null list gives "null" from string concatenation.
        if (item?.extra_info != null && item.extra_info.size == 0) {
            holder.setText(R.id.indexType, "无")
        } else {
            holder.setText(R.id.indexType, "" + item?.extra_info?.size)
        }
        // Matching is exact and case-sensitive: "silicones" misses "Silicones" and is shown as
        // given by the else branch.
        when (item?.title) {
            "Silicones" -> {
                holder.setText(R.id.indexTitle, "有机硅")
            }
            "Gluten" -> {
                holder.setText(R.id.indexTitle, "麸质")
            }
            "Alcohols" -> {
                holder.setText(R.id.indexTitle, "酒类")
            }
            "Comedogenic" -> {
                holder.setText(R.id.indexTitle, "产生粉刺")
            }
            "Fragrances" -> {
                holder.setText(R.id.indexTitle, "香料")
            }
            "Malassezia Feeding" -> {
                holder.setText(R.id.indexTitle, "马拉色氏菌喂养")
            }
            "PEG" -> {
                holder.setText(R.id.indexTitle, "聚乙二醇")
            }
            "Sulfates" -> {
                holder.setText(R.id.indexTitle, "硫酸盐")
            }
            "Allergens" -> {
                holder.setText(R.id.indexTitle, "过敏原")
            }
            else -> {
                holder.setText(R.id.indexTitle, item?.title)

            }
        }
        // The subtitle is translated independently of the title, so any pairing of the two is
        // shown as received.
        when (item?.sub_title) {
            "Potentially toxic" -> {
                holder.setText(R.id.indexContnent, "潜在毒性")
            }
            "Difficult to wash off" -> {
                holder.setText(R.id.indexContnent, "难以洗掉")
            }
            "Subject to clog pores" -> {
                holder.setText(R.id.indexContnent, "引起毛孔阻塞")
            }
            "May provoke allergy" -> {
                holder.setText(R.id.indexContnent, "导致过敏")
            }
            "Celiac unsafe" -> {
                holder.setText(R.id.indexContnent, "麸质过敏")
            }
            "Supports fungal acne" -> {
                holder.setText(R.id.indexContnent, "滋生真菌粉刺")
            }
            "Polyethylene glycol" -> {
                holder.setText(R.id.indexContnent, "聚乙二醇")
            }
            "Irritate and dry skin" -> {
                holder.setText(R.id.indexContnent, "刺激及脱水肌肤")
            }
            "Allergy triggers" -> {
                holder.setText(R.id.indexContnent, "易导致过敏")
            }
            "Damage skin" -> {
                holder.setText(R.id.indexContnent, "损伤皮肤")
            }
            else -> {
                // Unknown subtitles pass through untranslated.
                holder.setText(R.id.indexContnent, item?.sub_title)
            }
        }
    }
}
