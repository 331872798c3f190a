/*
 * Binds a BorrowSuccessView and holds a BorrowSuccessModelImpl instance. It defines no requests of
 * its own, so any behaviour comes from BasePresenter.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BorrowSuccessModel
import com.zalmebex.ndrcsharebook.mvp.model.BorrowSuccessModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BorrowSuccessView

class BorrowSuccessPresenter<T : BorrowSuccessView> : BasePresenter<T>() {

    private val borrowSuccessModel: BorrowSuccessModel = BorrowSuccessModelImpl()

}
