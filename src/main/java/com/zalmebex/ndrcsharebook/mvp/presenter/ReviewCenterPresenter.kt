/*
 * Presenter for a ReviewCenterView that holds a ReviewCenterModel instance and adds no methods
 * beyond those it inherits from BasePresenter.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ReviewCenterModel
import com.zalmebex.ndrcsharebook.mvp.model.ReviewCenterModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ReviewCenterView

class ReviewCenterPresenter<T : ReviewCenterView> : BasePresenter<T>() {
    private val reviewCenterModel: ReviewCenterModel = ReviewCenterModelImpl()
}
