package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ShopInfoModelOther

class OtherIngredientsAdapter :
    BaseQuickAdapter<ShopInfoModelOther, BaseViewHolder>(R.layout.adapter_otheringred_ients) {
    override fun convert(holder: BaseViewHolder, item: ShopInfoModelOther) {
        // The number shown is the holder's adapter position, which counts a header: without one
        // the first row reads 0, under OtherIngredientsFragment's header it reads 1.
        holder.setText(R.id.indexNum, holder.adapterPosition.toString())
        holder.setText(R.id.title, item.title)
        holder.setText(R.id.subtitle, item.sub_title)
        if (item.p1.isNotEmpty()) {
            holder.setText(R.id.ewg, item.p1)
        } else {
            holder.setText(R.id.ewg, "-")
        }
        try {
            // An empty p3 throws on index 0, and the catch shows "无" instead.
            holder.setText(R.id.indexContent, item.p3[0].text)
        }catch (e: Exception){
            holder.setText(R.id.indexContent, "无")

        }
    }
}
