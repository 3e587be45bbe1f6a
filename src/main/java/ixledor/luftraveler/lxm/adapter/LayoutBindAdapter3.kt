/*
 * Shows each BindBean's mContent in the title view, colored by isCheck with one color resource
 * when checked and another otherwise.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.BindBean

class LayoutBindAdapter3 : BaseQuickAdapter<BindBean, BaseViewHolder>(R.layout.adapter_layout_bind){


    override fun convert(
        holder: BaseViewHolder,
        item: BindBean,
    ) {
        holder.setText(R.id.title,item.mContent)
        // Both branches set a color, so a reused row never keeps the previous item's color.
        if(item.isCheck){
            holder.setTextColor(R.id.title, ContextCompat.getColor(context,R.color.color_FFF44355))
        }else{
            holder.setTextColor(R.id.title, ContextCompat.getColor(context,R.color.color_FF3C3C3C))
        }
    }


}
