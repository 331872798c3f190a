/*
 * Ties a BasePresenter to views of type MyView and keeps a private MyModel, created as MyModelImpl
 * each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.MyModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.MyModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.MyView

class MyPresenter<T : MyView> : BasePresenter<T>() {
    private val myModel :MyModel = MyModelImpl()

}
