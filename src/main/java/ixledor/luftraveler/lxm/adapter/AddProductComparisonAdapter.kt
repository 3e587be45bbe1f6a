package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ChanPinList
import com.drarelix.commontres.model.ShopInfoModelYouHai
import com.drarelix.commontres.util.JsonParseUtils
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.loadImage
import com.drarelix.commontres.view.NoTouchRl

/**
 * Origin names are looked up by country id written as a whole number, such as "86". A missing key
 * leaves the origin text empty.
 */
class AddProductComparisonAdapter(private var mMap: Map<String, String>) :
    BaseQuickAdapter<ChanPinList.DataBean, BaseViewHolder>(R.layout.adapter_product_comparison) {
    override fun convert(holder: BaseViewHolder, item: ChanPinList.DataBean) {
        item?.let {
            loadImage(holder.getView<ImageView>(R.id.shopImg), context, it.productImages)
            holder.setText(R.id.shopTitle, it.productNameCn)
            val beneficialLists = JsonParseUtils.getJSONArray(it.beneficialJson)
            val beneficialArray = JsonParseUtils.parseJsonArray2List(
                beneficialLists,
                ShopInfoModelYouHai::class.java
            )
            // Shows how many entries parsed out of beneficialJson. Three entries show "成分量:3".
            holder.setText(R.id.tv3, "成分量:${beneficialArray.size}")
            // The flag is kept on the data item as well as the checkbox, so the selection can be
            // read back from the list's data, and a recycled row shows its own item's flag.
            holder.getView<AppCompatCheckBox>(R.id.check).isChecked = item.isCheck
            holder.getView<NoTouchRl>(R.id.rl).setOnClickListener {
                item.isCheck = !item.isCheck
                holder.getView<AppCompatCheckBox>(R.id.check).isChecked = item.isCheck
            }
            // countryId is turned into an Int and back to text before lookup, so the map's keys
            // must be plain integer strings. A recycled row starts with its labels and origin empty.
            holder.setText(R.id.tv322, "").setText(R.id.tv1, "").setText(R.id.tv2, "")
            it.countryId?.let {
                mMap[it.toInt().toString()]?.let {
                    holder.setText(R.id.tv322, "产地: $it")
                }
            }
            // Indexes 0 and 1 throw when fewer than two entries were parsed. The catch logs it and
            // keeps what was set: one entry fills only tv1, none fills neither.
            try {
                // Only these English titles are mapped to Chinese labels. Any other title sets
                // nothing on the view.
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
                Logger.d(e.message)
            }
        }


    }
}
