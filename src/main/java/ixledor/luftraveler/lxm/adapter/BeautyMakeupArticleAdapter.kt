/*
 * Binds article records into rows: the first image from a comma-separated image field, then the
 * title and the content.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.MeiZhuangModel
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.loadImage

class BeautyMakeupArticleAdapter :
    BaseQuickAdapter<MeiZhuangModel.Record, BaseViewHolder>(R.layout.adapter_beauty_makeup_article) {
    override fun convert(holder: BaseViewHolder, item: MeiZhuangModel.Record) {
        try {
            // "a.jpg,b.jpg" splits into two parts and only "a.jpg" is loaded. A null image field
            // passes null to loadImage.
            val images = item?.image?.split(",")
            loadImage(holder.getView<ImageView>(R.id.dataImg), context, images?.get(0))
        } catch (e: java.lang.Exception) {
            // A failed image load is only logged; title and content are set after the catch, so
            // they still show.
            Logger.d(e.message)
        }
        holder.setText(R.id.dataTitle, item?.title)
        holder.setText(R.id.dataContent, item?.content)
    }
}
