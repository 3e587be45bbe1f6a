/*
 * Binds saved items into product-comparison rows: image, Chinese name, a count of beneficial
 * entries, an origin looked up in the country map, and up to two effect labels. The item's
 * beneficial JSON is parsed once per bind, and that one list feeds both the count and the labels.
 * The map is passed in at construction and this adapter only reads it.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.model.ShouCangModel
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.loadImage

/**
 * mMap maps country ids written as whole numbers to origin names; a missing key simply leaves the
 * origin blank.
 */
class AddProductComparisonAdapter1(private var mMap: Map<String, String>) :
    BaseQuickAdapter<ShouCangModel.DataBean.ItemsBean, BaseViewHolder>(R.layout.adapter_product_comparison1) {
    /**
     * Called for every row that is bound. Rows are reused, so every text view written here is
     * either set or cleared first, so that no value from an earlier item is left behind.
     */
    override fun convert(holder: BaseViewHolder, item: ShouCangModel.DataBean.ItemsBean) {
        item?.let {
            loadImage(holder.getView<ImageView>(R.id.shopImg), context, it.productImages)
            holder.setText(R.id.shopTitle, it.productNameCn)
            // The JSON array is turned into ShopInfoModelYouHai entries; the count and both labels
            // below all read this same list.
            val beneficialLists = JsonParseUtils.getJSONArray(it.beneficialJson)
            val beneficialArray = JsonParseUtils.parseJsonArray2List(
                beneficialLists,
                ShopInfoModelYouHai::class.java
            )
            // The count covers every parsed entry, not only the two shown. With three entries the
            // row reads "成分量:3", but only tv1 and tv2 get labels.
            holder.setText(R.id.tv3, "成分量:${beneficialArray.size}")
            // countryId becomes an Int before lookup, so "86" is the expected key form. An unknown
            // id leaves tv222 empty, as a recycled row starts with its labels and origin cleared.
            holder.setText(R.id.tv222, "").setText(R.id.tv1, "").setText(R.id.tv2, "")
            it.countryId?.let {
                mMap[it.toInt().toString()]?.let {
                    holder.setText(R.id.tv222, "产地: $it")
                }
            }
            // Reading index 0 or 1 throws when the list is too short. The exception is logged, and
            // the labels set before it stay; the others stay empty.
            try {
                // The first entry's title must match one of the ten English titles exactly, with
                // the same case. A title that is not listed falls through and leaves tv1 as it was
                // cleared above.
                when (beneficialArray[0].title) {
                    "Moisturising" -> {
                        holder.setText(R.id.tv1, "补水")
                    }
                    "Anti-aging" -> {
                        holder.setText(R.id.tv1, "抗衰老")
                    }
                    "Softening" -> {
                        holder.setText(R.id.tv1, "软化")
                    }
                    "Whitening" -> {
                        holder.setText(R.id.tv1, "美白")
                    }
                    "Healing Effect" -> {
                        holder.setText(R.id.tv1, "愈合效果")
                    }
                    "Acne Fighting" -> {
                        holder.setText(R.id.tv1, "对抗痤疮")
                    }
                    "Antiseptic" -> {
                        holder.setText(R.id.tv1, "抗菌")
                    }
                    "Antioxidant" -> {
                        holder.setText(R.id.tv1, "抗氧化剂")
                    }
                    "Soothing" -> {
                        holder.setText(R.id.tv1, "舒缓")
                    }
                    "UV Protection" -> {
                        holder.setText(R.id.tv1, "防紫外线")
                    }
                }
                // The second entry goes through the same ten-way table into tv2, so both labels
                // read alike.
                when (beneficialArray[1].title) {
                    "Moisturising" -> {
                        holder.setText(R.id.tv2, "补水")
                    }
                    "Anti-aging" -> {
                        holder.setText(R.id.tv2, "抗衰老")
                    }
                    "Softening" -> {
                        holder.setText(R.id.tv2, "软化")
                    }
                    "Whitening" -> {
                        holder.setText(R.id.tv2, "美白")
                    }
                    "Healing Effect" -> {
                        holder.setText(R.id.tv2, "愈合效果")
                    }
                    "Acne Fighting" -> {
                        holder.setText(R.id.tv2, "对抗痤疮")
                    }
                    "Antiseptic" -> {
                        holder.setText(R.id.tv2, "抗菌")
                    }
                    "Antioxidant" -> {
                        holder.setText(R.id.tv2, "抗氧化剂")
                    }
                    "Soothing" -> {
                        holder.setText(R.id.tv2, "舒缓")
                    }
                    "UV Protection" -> {
                        holder.setText(R.id.tv2, "防紫外线")
                    }
                }
            } catch (e: Exception) {
                // Only the message is logged; the row still shows the image, name, count and
                // origin set before the try.
                Logger.d(e.message)
            }
        }
    }

}
