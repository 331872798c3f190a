/*
 * Presenter for ChangePostView that only creates a ChangePostModel instance and exposes no
 * requests of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChangePostModel
import com.zalmebex.ndrcsharebook.mvp.model.ChangePostModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChangePostView

class ChangePostPresenter<T : ChangePostView> : BasePresenter<T>() {
    private val changePostModel: ChangePostModel = ChangePostModelImpl()
}
