/*
 * Shows ingredient rows numbered from one, each with its title and subtitle.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ShopInfoModelOther

class CfOneAdapter : BaseQuickAdapter<ShopInfoModelOther, BaseViewHolder>(R.layout.adapter_cf) {
    override fun convert(holder: BaseViewHolder, item: ShopInfoModelOther) {
        // Positions start at 0, so the first row shows "1".
        holder.setText(R.id.index, "${holder.adapterPosition + 1}")
        holder.setText(R.id.title, item.title)
        holder.setText(R.id.subtitle, item.sub_title)
    }
}
