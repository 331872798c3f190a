/*
 * Presenter for the guide view that only creates a GuideModelImpl instance and defines no requests
 * of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.GuideModel
import com.zalmebex.ndrcsharebook.mvp.model.GuideModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.GuideView

class GuidePresenter<T : GuideView> : BasePresenter<T>() {

    private val guideModel: GuideModel = GuideModelImpl()

}
