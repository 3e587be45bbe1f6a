/*
 * Binds one second-level category to each grid cell, showing only its name. The base adapter
 * inflates the cell layout and calls convert for each position.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.FeiLeiModel

/**
 * 右侧二级分类网格的adapter：每格显示一个子分类的名称。
 * 数据是左侧选中分类的 children，由 FenLeiFragment 通过 setList 替换。
 */
class FenLeiContentAdapter : BaseQuickAdapter<FeiLeiModel.Children, BaseViewHolder>(R.layout.adapter_fen_lei_content, null) {

    /**
     * This keeps no state of its own, so replacing the list is enough to change every cell.
     */
    override fun convert(holder: BaseViewHolder, item: FeiLeiModel.Children) {
        holder.setText(R.id.contentName, item.name)
    }
}
