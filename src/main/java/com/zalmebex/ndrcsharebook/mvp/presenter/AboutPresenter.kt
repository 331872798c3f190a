/*
 * Presenter for views of type AboutView. It holds a private AboutModelImpl and adds nothing to
 * BasePresenter.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.AboutModel
import com.zalmebex.ndrcsharebook.mvp.model.AboutModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.AboutView

class AboutPresenter<T :AboutView> : BasePresenter<T>(){
    private val aboutModel: AboutModel = AboutModelImpl()
}
