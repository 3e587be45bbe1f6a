package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.CityModel

/**
 * 国家网格的adapter：每格显示中文国名，英文名写在下方，没有英文名时隐藏那一行。
 * 点击由 CityFragment 处理（按 id 打开 CategorizedGoodsActivity）。
 */
class CityAdapter : BaseQuickAdapter<CityModel.Data, BaseViewHolder>(R.layout.adapter_city, null) {

    override fun convert(holder: BaseViewHolder, item: CityModel.Data) {
        holder.setText(R.id.cityName, item.nameCn)
        // Gson may leave nameEn null although the model declares it non-null, so both null and
        // empty hide the line.
        val nameEn: String? = item.nameEn
        holder.setText(R.id.cityNameEn, nameEn)
        holder.setGone(R.id.cityNameEn, nameEn.isNullOrEmpty())
    }
}
