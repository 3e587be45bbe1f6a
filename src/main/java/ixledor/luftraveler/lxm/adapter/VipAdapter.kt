/*
 * Binds each VipModel2 to a row from adapter_vip_order. It shows createTime after a payment-time
 * label and amount after a yuan sign.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.VipModel2

class VipAdapter() : BaseQuickAdapter<VipModel2, BaseViewHolder>(R.layout.adapter_vip_order){
    override fun convert(holder: BaseViewHolder, item: VipModel2) {
        holder.run {
            setText(R.id.time,"支付时间: "+ item.createTime)
            setText(R.id.money,"¥ "+item.amount)

        }
    }
}
