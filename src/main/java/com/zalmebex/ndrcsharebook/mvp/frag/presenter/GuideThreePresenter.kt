/*
 * Ties a BasePresenter to views of type GuideThreeView and keeps a private GuideThreeModel,
 * instantiated as GuideThreeModelImpl each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.GuideThreeModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.GuideThreeModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.GuideThreeView

/**
 * Explain: 引导页-3
 */
class GuideThreePresenter<T : GuideThreeView> : BasePresenter<T>() {
    private val guideThreeModel :GuideThreeModel = GuideThreeModelImpl()

}
