/*
 * Presenter contract where init binds a view and close releases it. V is contravariant.
 */
package com.drarelix.commontres.base

interface IPresenter<in V:IBaseView>{

    fun init(mRootView:V)

    fun close()
}
