/*
 * Defines the view and presenter pair for a paged, filterable goods list. The presenter's getData
 * takes sort, paging and filter arguments plus an isLoad flag. The view gets the result back
 * through getListData with that flag, or a message through onFail. geBrandData leads to
 * onBrandData.
 */
package ixledor.luftraveler.lxm.mvp.contract

import com.drarelix.commontres.base.IBaseView
import com.drarelix.commontres.base.IPresenter
import com.drarelix.commontres.model.BrandModel2
import com.drarelix.commontres.model.CategorizedGoodModel

interface CategorizedGoodsContract {

    interface View : IBaseView {

        /**
         * isLoad is the same flag the caller gave Presenter.getData, handed back unchanged with
         * the page result.
         */
        fun getListData(mDataBean: CategorizedGoodModel, isLoad: Boolean)

        /**
         * Receives only the error's message text, never the error object itself.
         */
        fun onFail(mString: String)

        fun onBrandData2(mModel: BrandModel2)

        fun onBrandData()

    }

    interface Presenter : IPresenter<View> {

        fun getData(
            mTitle: String?,
            mOrderFiled: String,
            mOrderType: String?,
            mCurrentPager: Int,
            mPagerSize: Int,
            mFirstProductId: String?,
            mSecondProductId: String?,
            mBrandId: String?,
            mCountryId: String?,
            mComponentJsonTitle: String?,
            mHarmfulnessTitle: String?,
            mBeneficialTitle: String?,
            isLoad: Boolean,
            mPeiLiaoJson: String?
        )

        fun geBrandData()

    }

}
