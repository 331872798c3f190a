/*
 * Ties a BasePresenter to views of type BAThirtyView and keeps a private BAThirtyModel,
 * instantiated as BAThirtyModelImpl each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.BAThirtyModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.BAThirtyModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.BAThirtyView

/**
 * Explain: 账户中心-阅读30天以上presenter
 */
class BAThirtyPresenter<T : BAThirtyView> : BasePresenter<T>() {
    private val baThirtyModel :BAThirtyModel = BAThirtyModelImpl()

}
