/*
 * Lists brand names and highlights the text of one selected position. It can optionally cap the
 * number of rows shown. Both the cap and the selection are kept in adapter fields, and their
 * setters redraw the whole list.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.BrandModel2
import com.drarelix.commontres.util.Logger

class LayoutBindAdapter : BaseQuickAdapter<BrandModel2, BaseViewHolder>(R.layout.adapter_layout_bind, null) {

    /**
     * When true, getItemCount reports at most mMaxCount rows, so only the first rows of the data
     * are drawn.
     */
    private var mIsShowOnlyCount = false
    val mMaxCount = 9

    /**
     * The selected layout position. It starts at -1, which matches no row.
     */
    private var mIndexCheck = -1

    override fun convert(holder: BaseViewHolder, item: BrandModel2) {
        holder.setText(R.id.title, item.nameCn)
        Logger.d(mIndexCheck)
        if (mIndexCheck == holder.layoutPosition) {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FFF44355))
        } else {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FF3C3C3C))
        }
    }

    /**
     * The cap changes only what the RecyclerView is told, not the data list: with 15 brands and
     * the cap on, 9 rows are shown. With 4 brands, 4 are shown.
     */
    override fun getItemCount(): Int {
        return if (mIsShowOnlyCount) {
            super.getItemCount().coerceAtMost(mMaxCount)
        } else {
            super.getItemCount()
        }
    }

    fun setShowOnlyCount(isShowOnly: Boolean) {
        mIsShowOnlyCount = isShowOnly
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows so the old selection goes back to the normal colour.
     */
    fun setIndex(mIndex: Int) {
        this.mIndexCheck = mIndex
        notifyDataSetChanged()
    }
}
