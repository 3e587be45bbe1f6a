/*
 * Lists brands under index letters. A row shows its letter header only when it is the first row in
 * the data with that letter, found by scanning the data on each bind.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.PeiLaoBean
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.visibility

class BrandAdapter : BaseQuickAdapter<PeiLaoBean, BaseViewHolder>(R.layout.adapter_brand) {
    override fun convert(holder: BaseViewHolder, item: PeiLaoBean) {
        val lastName = item.lastName
        val tv = holder.getView<TextView>(R.id.tvIndex)
        // Compared with plain data indexes from getPositionForSection, so a header shows only
        // where the two agree.
        val position = holder.adapterPosition
        // With letters [A, A, B], rows 0 and 2 show "A" and "B" and row 1 hides its header. The
        // data must be grouped by letter: with [A, B, A], row 2 also hides its header.
        if (position == getPositionForSection(lastName)) {
            tv.visibility()
            tv.text = lastName
        } else {
            tv.gone()
        }
        holder.setText(R.id.tvContent, item.title)
    }

    // Index of the first item whose index letter matches, ignoring case; -1 if none.
    private fun getPositionForSection(mIndexName: String): Int {
        // An empty name returns -1, which never equals a row position, so that row shows no
        // header.
        if (!TextUtils.isEmpty(mIndexName)) {
            val size = data.size
            for (i in 0 until size) {
                // Matching ignores case, so an "a" row after an "A" row finds the earlier index
                // and hides its own header.
                if (mIndexName.equals(data[i].lastName, true)) {
                    return i
                }
            }
        }
        return -1
    }
}
