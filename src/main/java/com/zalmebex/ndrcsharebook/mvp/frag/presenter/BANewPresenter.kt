/*
 * Ties a BasePresenter to views of type BANewView and holds a private BANewModel, created as
 * BANewModelImpl when the presenter is built.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.BANewModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.BANewModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.BANewView

/**
 * Explain: 账户中心-新阅读presenter
 */
class BANewPresenter<T : BANewView> : BasePresenter<T>() {
    private val baNewModel :BANewModel = BANewModelImpl()

}
