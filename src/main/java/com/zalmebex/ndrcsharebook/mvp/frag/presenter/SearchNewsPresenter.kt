/*
 * Binds a SearchNewsView through BasePresenter and creates its own SearchNewsModelImpl when
 * constructed. It declares no methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchNewsModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchNewsModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchNewsView

class SearchNewsPresenter<T : SearchNewsView> : BasePresenter<T>() {
    private val searchNewModel: SearchNewsModel = SearchNewsModelImpl()
}
