/*
 * Binds TestBean items into shop rows: loads mImgUrl into shopImg through loadImage with the
 * adapter's context, and shows mTitle as the shop title.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.TestBean
import com.drarelix.commontres.util.loadImage

class PushShopListAdapter: BaseQuickAdapter<TestBean,BaseViewHolder>(R.layout.adapter_push_shop_list) {
    override fun convert(holder: BaseViewHolder, item: TestBean) {
        holder.getView<ImageView>(R.id.shopImg).loadImage(context,item?.mImgUrl)
        holder.setText(R.id.shopTitle,item?.mTitle)
    }
}
