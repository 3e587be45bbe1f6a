/*
 * Runs the goods-list request for an attached view. getData checks the view first, logs four of
 * the filter strings, then subscribes to the model's Observable and passes the subscription to
 * addSubscription. Success hands the result and the caller's isLoad flag to getListData; an error
 * hands its message to onFail. geBrandData makes no request at all and only calls onBrandData on
 * the view.
 */
package ixledor.luftraveler.lxm.mvp.presenter

import ixledor.luftraveler.lxm.mvp.contract.CategorizedGoodsContract
import ixledor.luftraveler.lxm.mvp.model.CategorizedGoodsModel
import com.drarelix.commontres.base.BasePresenter
import com.drarelix.commontres.util.Logger

class CategorizedGoodsPresenter : BasePresenter<CategorizedGoodsContract.View>(),
    CategorizedGoodsContract.Presenter {

    /**
     * Created on first use, so a presenter that never loads data never builds a model.
     */
    private val mModel: CategorizedGoodsModel by lazy { CategorizedGoodsModel() }

    override fun getData(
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
    ) {
        // The view check comes before the request is built or subscribed.
        checkViewAttached()
        Logger.d(mComponentJsonTitle)
        Logger.d(mHarmfulnessTitle)
        Logger.d(mBeneficialTitle)
        Logger.d(mPeiLiaoJson)
        // The subscription is passed to addSubscription instead of being dropped.
        addSubscription(
            mModel.getData(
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
            )
                .subscribe(
                    {
                        // mRootView is read when the result arrives, so if it is null by then the
                        // data is dropped without notice.
                        mRootView?.getListData(it, isLoad)
                    }, {
                        // An error with a null message reaches no callback, so the view gets
                        // neither data nor onFail.
                        it.message?.let { mMessage ->
                            mRootView?.onFail(mMessage)
                        }
                    }
                )
        )
    }

    /**
     * No network call happens here; the view is told directly.
     */
    override fun geBrandData() {
        mRootView?.onBrandData()
    }

}
