/*
 * Binds a list of country area-code entries into rows showing the country name and code. Rows are
 * grouped by each entry's lastName letter, and that letter is shown as a section header. The
 * header appears only on the row whose position matches the first entry in the data with the same
 * letter. The list therefore needs entries with the same letter kept next to each other.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ChooseAreaCodeBean
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.visibility

class ChooseAreaAdapter : BaseQuickAdapter<ChooseAreaCodeBean, BaseViewHolder>(R.layout.adapter_choose_area,null) {

    /**
     * Runs for each bound row. The section header is shown or hidden on every bind, so a recycled
     * row that last showed a header does not keep it.
     */
    override fun convert(holder: BaseViewHolder, item: ChooseAreaCodeBean) {
        val letter = item.lastName
        val section: TextView = holder.getView(R.id.index_bar)
        // The index letter is shown only on the first item of its section
        if (holder.adapterPosition == getPositionForSection(letter)) {
            section.visibility()
            section.text = letter
        } else {
            section.gone()
        }
        holder.setText(R.id.user_name,item.countryName)
        holder.setText(R.id.user_code,item.countryCode)
    }

    /**
     * Scans the data from the start and returns the index of the first entry whose lastName
     * matches, ignoring case; for letters A, A, B it returns 2 for "b". A null or empty name, or
     * no match, gives -1.
     */
    private fun getPositionForSection(mIndexName: String?): Int {
        if (!TextUtils.isEmpty(mIndexName)) {
            for (i in data.indices) {
                val sortStr = data[i].lastName
                if (sortStr.equals(mIndexName,true)) {
                    return i
                }
            }
        }
        return -1
    }
}
