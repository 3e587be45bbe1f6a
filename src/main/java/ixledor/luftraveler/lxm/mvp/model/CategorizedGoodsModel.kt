/*
 * Builds the two network requests behind the goods list, each an Observable from
 * NetManger.mService composed with RxSchedulers.ioToMain(). The presenter subscribes to what
 * getData returns and routes the outcome to its view. No state is kept between calls, so each call
 * returns a new Observable.
 */
package ixledor.luftraveler.lxm.mvp.model

import com.drarelix.commontres.model.BrandModel
import com.drarelix.commontres.model.CategorizedGoodModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import io.reactivex.Observable

class CategorizedGoodsModel {

    /**
     * Passes all thirteen arguments straight through in the same order, with no checks, so null
     * filters reach the service unchanged. The presenter's isLoad flag is not part of the request
     * and stays on the presenter side.
     */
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
        mPeiLiaoJson: String?
    ): Observable<CategorizedGoodModel> =
        NetManger.mService.getCategorizedGoodModel(
            mTitle,
            mOrderFiled,
            mOrderType,
            mCurrentPager,
            mPagerSize,
            mFirstProductId,
            mSecondProductId,
            mBrandId,
            mCountryId,
            mComponentJsonTitle,
            mHarmfulnessTitle,
            mBeneficialTitle,
            mPeiLiaoJson
        ).compose(RxSchedulers.ioToMain())

    /**
     * Same composition as getData, with no arguments; the result type is BrandModel, not the
     * BrandModel2 that the view's onBrandData2 takes.
     */
    fun getBrandData(): Observable<BrandModel> =
        NetManger.mService.getBrand().compose(RxSchedulers.ioToMain())

}
