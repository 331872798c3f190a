/*
 * Gives a StatisticalCenterView presenter its own StatisticalCenterModelImpl instance but defines
 * no requests, so this class sends the view no callbacks.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.StatisticalCenterModel
import com.zalmebex.ndrcsharebook.mvp.model.StatisticalCenterModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.StatisticalCenterView

class StatisticalCenterPresenter<T : StatisticalCenterView> : BasePresenter<T>() {
    private val statisticalCenterModel: StatisticalCenterModel = StatisticalCenterModelImpl()
}
