/*
 * Draws a vertical list of category titles and highlights one position. The selected row gets
 * accent text on a white background, and every other row gets dark text on a light grey
 * background. The selection is held by the adapter and changed only through setIndex.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.FeiLeiModel

class FenLeiTitleAdapter : BaseQuickAdapter<FeiLeiModel.Data, BaseViewHolder>(R.layout.adapter_fen_title,null) {

    /**
     * The layout position of the highlighted row. The value -1 matches no row, so nothing is
     * highlighted until setIndex is called.
     */
    private var mIndexCheck = -1

    override fun convert(holder: BaseViewHolder, item: FeiLeiModel.Data) {
        holder.setText(R.id.title,item.name)
        // Both colours are set in each branch so a recycled view never keeps the highlight of the
        // row it last showed.
        if (mIndexCheck == holder.layoutPosition) {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FFF44355))
            holder.setBackgroundColor(R.id.title,ContextCompat.getColor(context,R.color.white))
        } else {
            holder.setTextColor(R.id.title,ContextCompat.getColor(context,R.color.color_FF232323))
            holder.setBackgroundColor(R.id.title,ContextCompat.getColor(context,R.color.color_FFF1F1F1))
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old highlight as well as drawing
     * the new one.
     */
    fun setIndex(mIndex: Int) {
        this.mIndexCheck = mIndex
        notifyDataSetChanged()
    }
}
