/*
 * Binds article list records: the first of the comma-separated images, the title and the content,
 * the same way as the other article adapter.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.WenZhangModel
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.loadImage

class BeautyMakeupArticleListAdapter :
    BaseQuickAdapter<WenZhangModel.DataBean.RecordsBean, BaseViewHolder>(R.layout.adapter_beauty_makeup_article_list) {
    override fun convert(holder: BaseViewHolder, item: WenZhangModel.DataBean.RecordsBean) {
        try {
            // split(",") always returns at least one element, so get(0) can only fail when the
            // field is null, and then the whole chain yields null instead.
            val images = item?.image?.split(",")
            loadImage(holder.getView<ImageView>(R.id.dataImg), context, images?.get(0))
        } catch (e: java.lang.Exception) {
            Logger.d(e.message)
        }
        // Set outside the try, so text shows even when image loading throws.
        holder.setText(R.id.dataTitle, item?.title)
        holder.setText(R.id.dataContent, item?.content)
    }
}
