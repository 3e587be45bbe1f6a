/*
 * Lists PeiLaoBean items with a group index bar. Each bind sets the title as user_name and shows
 * lastName on the bar only on the first row in data with that lastName. Binding errors are caught
 * and logged.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.PeiLaoBean
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.visibility

class PeiLaoListAdapter(
) : BaseQuickAdapter<PeiLaoBean, BaseViewHolder>(R.layout.adapter_peilao) {

    override fun convert(holder: BaseViewHolder, item: PeiLaoBean) {
        try {
            val name: String = item.lastName
            val tv = holder.getView<TextView>(R.id.index_bar)
            val position = holder.adapterPosition
            val indexPosition = getPositionForSection(name)
            // Only the first item of each letter group shows the index bar
            if (position == indexPosition) {
                tv.visibility()
                tv.text = name
            } else {
                tv.gone()
            }
            holder.setText(R.id.user_name,item.title)
        } catch (e: Exception) {
            Logger.d( e.message)
        }
    }

    /**
     * Scans data linearly for the first lastName equal to the name, ignoring case, so one group's
     * items must sit together to get a single bar; an empty name or no match returns -1.
     */
    private fun getPositionForSection(mIndexName: String): Int {
        if (!TextUtils.isEmpty(mIndexName)) {
            for (i in data.indices) {
                val sortLetters: String = data[i].lastName
                if (mIndexName.equals(sortLetters, ignoreCase = true)) {
                    return i
                }
            }
        }
        return -1
    }
}
