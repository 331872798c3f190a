/*
 * Ties a BasePresenter to views of type BorrowBookView and keeps a private BorrowBookModel,
 * instantiated as BorrowBookModelImpl each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.BorrowBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.BorrowBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.BorrowBookView

/**
 * Explain:图书-我的借阅presenter
 */
class BorrowBookPresenter<T : BorrowBookView> : BasePresenter<T>() {
    private val borrowBookModel :BorrowBookModel = BorrowBookModelImpl()

}
