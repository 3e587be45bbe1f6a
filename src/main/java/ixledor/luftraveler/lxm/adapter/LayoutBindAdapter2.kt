/*
 * Lists bindable items and caps the number of rows in the same way as the brand list. The
 * highlight is not an adapter field here. It is read from each item's isCheck flag, so callers
 * change the selection by updating the items and then refreshing the list.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.BindBean

class LayoutBindAdapter2 : BaseQuickAdapter<BindBean, BaseViewHolder>(R.layout.adapter_layout_bind, null) {
    private var mIsShowOnlyCount = false
    private val mMaxCount = 9

    /**
     * The colour is set in both branches so a recycled row does not keep a stale highlight.
     */
    override fun convert(holder: BaseViewHolder, item: BindBean) {
        holder.setText(R.id.title, item.mContent)
        if (item.isCheck) {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FFF44355))
        } else {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FF3C3C3C))
        }
    }

    /**
     * With the cap on, at most 9 rows are drawn; 12 items show 9, and 5 items show 5.
     */
    override fun getItemCount(): Int {
        return if (mIsShowOnlyCount) {
            super.getItemCount().coerceAtMost(mMaxCount)
        } else {
            super.getItemCount()
        }
    }

    /**
     * Calls notifyDataSetChanged so the RecyclerView picks up the new row count at once.
     */
    fun setShowOnlyCount(isShowOnly: Boolean) {
        mIsShowOnlyCount = isShowOnly
        notifyDataSetChanged()
    }
}
