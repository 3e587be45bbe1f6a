/*
 * Binds feed records into rows with a cover image and a title. The cover is the first of the
 * comma-separated image paths stored in the record.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.MeiZhuangModel
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.loadImage

class HomeAdapter : BaseQuickAdapter<MeiZhuangModel.Record?, BaseViewHolder>(R.layout.adapter_home, null) {
    override fun convert(holder: BaseViewHolder, item: MeiZhuangModel.Record?) {
        try {
            // For "a.jpg,b.jpg" the split gives ["a.jpg", "b.jpg"] and index 0 is loaded. Any
            // exception while loading is only logged, so the title below is still set.
            val images = item?.image?.split(",")
            holder.getView<ImageView>(R.id.homeImg).loadImage(context, images?.get(0))
        } catch (e: Exception) {
            Logger.d(e.message)
        }
        holder.setText(R.id.homeContent,item?.title)
    }
}
