/*
 * Ties a BasePresenter to views of type BAMostView and creates its own BAMostModel instance, as
 * BAMostModelImpl, when the presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.BAMostModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.BAMostModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.BAMostView

/**
 * Explain: 账户中心-最近阅读presenter
 */
class BAMostPresenter<T : BAMostView> : BasePresenter<T>() {
    private val baMostModel :BAMostModel = BAMostModelImpl()

}
