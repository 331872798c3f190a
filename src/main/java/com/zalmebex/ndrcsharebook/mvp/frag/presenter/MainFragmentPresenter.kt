/*
 * Ties a BasePresenter to views of type MainFragmentView and keeps a private MainFragmentModel,
 * instantiated as MainFragmentModelImpl each time a presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.MainFragmentModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.MainFragmentModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.MainFragmentView

class MainFragmentPresenter<T : MainFragmentView> : BasePresenter<T>(){
   private val mainFragmentModel :MainFragmentModel = MainFragmentModelImpl()


}
