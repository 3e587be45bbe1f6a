/*
 * Binds ShopInfoModelYouHai benefit entries into adapter_product_description2 rows with the same
 * steps as ProductYouHaiAdapter: clear and load the SVG icon, show the extra_info count as a
 * badge, and map known English title and sub_title labels to Chinese text. Here the badge is
 * green, and an empty list removes it entirely rather than showing 无. Each field is written on
 * every bind, so reused rows carry nothing over.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.util.loadSvg

class ProductYouYiAdapter :
    BaseQuickAdapter<ShopInfoModelYouHai, BaseViewHolder>(R.layout.adapter_product_description2) {
    override fun convert(holder: BaseViewHolder, item: ShopInfoModelYouHai) {
        // The SVG loads only for a non-null, non-empty ico; otherwise the image view is left empty.
        holder.setImageDrawable(R.id.indexImg, null)
        if (item?.ico != null) {
            if (item.ico.isNotEmpty()){
                holder.getView<ImageView>(R.id.indexImg).loadSvg(item.ico)
            }
        }
        // An empty extra_info clears the count and the green background. A null list or null item
        // shows "null" as the count.
        if (!(item?.extra_info != null && item.extra_info.size == 0)) {
            // Count as text, e.g. two entries give "2".
            holder.setText(R.id.indexType, "" + item?.extra_info?.size)
            holder.setBackgroundResource(R.id.indexType, R.mipmap.ic_green)
        } else {
            holder.setText(R.id.indexType, "")
            // Resource id 0 removes the background, so a recycled row that earlier had a green
            // badge shows none.
            holder.setBackgroundResource(R.id.indexType, 0)
        }
        // Labels must match exactly, including case. Anything else, including null, falls to the
        // else branch and is passed through as given.
        when (item?.title) {
            "Moisturising" -> {
                holder.setText(R.id.indexTitle, "补水")
            }
            "Softening" -> {
                holder.setText(R.id.indexTitle, "软化")
            }
            "Acne Fighting" -> {
                holder.setText(R.id.indexTitle, "对抗痤疮")
            }
            "UV Protection" -> {
                holder.setText(R.id.indexTitle, "防紫外线")
            }
            "Whitening" -> {
                holder.setText(R.id.indexTitle, "美白")
            }
            "Anti-aging" -> {
                holder.setText(R.id.indexTitle, "抗衰老")
            }
            "Antioxidant" -> {
                holder.setText(R.id.indexTitle, "抗氧化剂")
            }
            "Soothing" -> {
                holder.setText(R.id.indexTitle, "舒缓")
            }
            "Antiseptic" -> {
                holder.setText(R.id.indexTitle, "抗菌")
            }
            "Healing Effect" -> {
                holder.setText(R.id.indexTitle, "愈合效果")
            }
            else -> {
                holder.setText(R.id.indexTitle, item?.title)
            }
        }
        // Sub_title is mapped on its own, independent of which title matched.
        when (item?.sub_title) {
            "Improves texture" -> {
                holder.setText(R.id.indexContnent, "改善纹理")
            }
            "Reduces irritation" -> {
                holder.setText(R.id.indexContnent, "减缓皮肤刺激")
            }
            "Blocks free radicals" -> {
                holder.setText(R.id.indexContnent, "阻止游离基分子")
            }
            "Kills bacteria" -> {
                holder.setText(R.id.indexContnent, "抑制细菌")
            }
            "Treats wounds" -> {
                holder.setText(R.id.indexContnent, "修复疤痕")
            }
            "Prevents aging" -> {
                holder.setText(R.id.indexContnent, "延缓衰老")
            }
            "Removes dark spots" -> {
                holder.setText(R.id.indexContnent, "去除暗斑")
            }
            "Blocks sun" -> {
                holder.setText(R.id.indexContnent, "弱化紫外线伤害")
            }
            "Hydrates the skin" -> {
                holder.setText(R.id.indexContnent, "补充皮肤水分")
            }
            "Removes acne" -> {
                holder.setText(R.id.indexContnent, "去除粉刺")
            }
            else -> {
                holder.setText(R.id.indexContnent, item?.sub_title)
            }
        }
    }
}
