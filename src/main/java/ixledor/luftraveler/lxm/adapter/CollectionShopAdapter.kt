/*
 * Binds product rows: an image, a component count, a title, an origin country and up to three
 * benefit tags. The benefit tags are English titles mapped to fixed Chinese labels. The
 * constructor's map turns a country id into the name shown after the origin label. The number of
 * benefit entries decides how many of the tv1, tv2 and tv3 tag views are visible.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.CategorizedGoodModel
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.loadImage
import com.drarelix.commontres.util.visibility

/**
 * mMap is keyed by the country id written as a plain integer string, the same form convert builds
 * before looking it up.
 */
class CollectionShopAdapter(private val mMap:Map<String,String>) : BaseQuickAdapter<CategorizedGoodModel.DataBean.ListBean?, BaseViewHolder>(R.layout.adapter_collection_shop,null) {
    override fun convert(holder: BaseViewHolder, item: CategorizedGoodModel.DataBean.ListBean?) {
        holder.getView<ImageView>(R.id.shopImg).loadImage(context, item?.productImages)
        holder.setText(R.id.product_num,"成分量: "+item?.componentCount)
        // Removes the <em> and </em> markers from the product name so the tags are not shown as
        // literal text.
        holder.setText(R.id.shopTitle,item?.productNameCn?.replace("<em>","")?.replace("</em>",""))
        item?.countryId?.let {
            // The id goes through toInt and back to a string, so "07" and "7" find the same map
            // key. If the map has no entry, the origin text is not set on this bind.
            mMap[it.toInt().toString()]?.let {  countryName->
                holder.setText(R.id.name,"产地: $countryName")
            }
        }
        // Only the first three benefit entries are ever shown. tv1 is never hidden here, but tv2
        // and tv3 are set visible or gone in every branch. This matters because rows are recycled:
        // a row that last showed three tags must not keep tv3 when it is rebound with two.
        if (item?.beneficialJson?.size!! >=3) {
            holder.getView<View>(R.id.tv2).visibility()
            holder.getView<View>(R.id.tv3).visibility()
            // Each when block maps one English benefit title to its label. A title not in the list
            // leaves that view's text as it was.
            val tv1 = item.beneficialJson.get(0)
            when(tv1.title) {
                "Moisturising" -> holder.setText(R.id.tv1, "补水")
                "Anti-aging" -> holder.setText(R.id.tv1, "抗衰老")
                "Softening" -> holder.setText(R.id.tv1, "软化")
                "Whitening" -> holder.setText(R.id.tv1, "美白")
                "Healing Effect" -> holder.setText(R.id.tv1, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv1, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv1, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv1, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv1, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv1, "防紫外线")
            }
            val tv2 = item.beneficialJson.get(1)
            when(tv2.title) {
                "Moisturising" -> holder.setText(R.id.tv2, "补水")
                "Anti-aging" -> holder.setText(R.id.tv2, "抗衰老")
                "Softening" -> holder.setText(R.id.tv2, "软化")
                "Whitening" -> holder.setText(R.id.tv2, "美白")
                "Healing Effect" -> holder.setText(R.id.tv2, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv2, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv2, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv2, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv2, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv2, "防紫外线")
            }
            val tv3 = item.beneficialJson.get(2)
            when(tv3.title) {
                "Moisturising" -> holder.setText(R.id.tv3, "补水")
                "Anti-aging" -> holder.setText(R.id.tv3, "抗衰老")
                "Softening" -> holder.setText(R.id.tv3, "软化")
                "Whitening" -> holder.setText(R.id.tv3, "美白")
                "Healing Effect" -> holder.setText(R.id.tv3, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv3, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv3, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv3, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv3, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv3, "防紫外线")
            }
        } else if (item.beneficialJson.size >=2) {
            // With exactly two entries, tv3 is hidden and only tv1 and tv2 get labels.
            holder.getView<View>(R.id.tv2).visibility()
            holder.getView<View>(R.id.tv3).gone()
            val tv1 = item.beneficialJson.get(0)
            when(tv1.title) {
                "Moisturising" -> holder.setText(R.id.tv1, "补水")
                "Anti-aging" -> holder.setText(R.id.tv1, "抗衰老")
                "Softening" -> holder.setText(R.id.tv1, "软化")
                "Whitening" -> holder.setText(R.id.tv1, "美白")
                "Healing Effect" -> holder.setText(R.id.tv1, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv1, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv1, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv1, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv1, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv1, "防紫外线")
            }
            val tv2 = item.beneficialJson.get(1)
            when(tv2.title) {
                "Moisturising" -> holder.setText(R.id.tv2, "补水")
                "Anti-aging" -> holder.setText(R.id.tv2, "抗衰老")
                "Softening" -> holder.setText(R.id.tv2, "软化")
                "Whitening" -> holder.setText(R.id.tv2, "美白")
                "Healing Effect" -> holder.setText(R.id.tv2, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv2, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv2, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv2, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv2, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv2, "防紫外线")
            }
        } else if (item.beneficialJson.size == 1) {
            // With a single entry, tv1 is the only tag view left visible.
            holder.getView<View>(R.id.tv2).gone()
            holder.getView<View>(R.id.tv3).gone()
            val tv1 = item.beneficialJson.get(0)
            when(tv1.title) {
                "Moisturising" -> holder.setText(R.id.tv1, "补水")
                "Anti-aging" -> holder.setText(R.id.tv1, "抗衰老")
                "Softening" -> holder.setText(R.id.tv1, "软化")
                "Whitening" -> holder.setText(R.id.tv1, "美白")
                "Healing Effect" -> holder.setText(R.id.tv1, "愈合效果")
                "Acne Fighting" -> holder.setText(R.id.tv1, "对抗痤疮")
                "Antiseptic" -> holder.setText(R.id.tv1, "抗菌")
                "Antioxidant" -> holder.setText(R.id.tv1, "抗氧化剂")
                "Soothing" -> holder.setText(R.id.tv1, "舒缓")
                "UV Protection" -> holder.setText(R.id.tv1, "防紫外线")
            }
        }
    }
}
