/*
 * Inflates adapter_product_description for each ProductDescriptionBean but binds no fields, so
 * every row shows the layout's own default content.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarelix.commontres.model.ProductDescriptionBean

class ProductDescriptionAdapter:BaseQuickAdapter<ProductDescriptionBean,BaseViewHolder>(R.layout.adapter_product_description) {
    override fun convert(holder: BaseViewHolder, item: ProductDescriptionBean) {
    }
}
