/*
 * Binds a SearchEBookView through BasePresenter and creates its own SearchEBookModelImpl when
 * constructed. It declares no methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchEBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchEBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchEBookView

class SearchEBookPresenter<T : SearchEBookView> : BasePresenter<T>() {
    private val searchEBookModel: SearchEBookModel = SearchEBookModelImpl()
}
