/*
 * Ties a BasePresenter to views of type BorrowView and holds a private BorrowModel, instantiated
 * as BorrowModelImpl each time the presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.BorrowModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.BorrowModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.BorrowView

/**
 * Explain:我的借阅presenter
 */
class BorrowPresenter<T : BorrowView> : BasePresenter<T>() {
    private val borrowModel :BorrowModel = BorrowModelImpl()

}
