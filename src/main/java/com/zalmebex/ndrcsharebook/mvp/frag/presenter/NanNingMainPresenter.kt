/*
 * Ties a BasePresenter to views of type NanNingMainView and keeps a private NanNingMainModel,
 * instantiated as NanNingMainModelImpl each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.NanNingMainModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.NanNingMainModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.NanNingMainView

/**
 * Explain:首页
 */
class NanNingMainPresenter<T : NanNingMainView> : BasePresenter<T>() {
    private val nanNingMainModel :NanNingMainModel = NanNingMainModelImpl()

}
