/*
 * Binds a SearchBookView through BasePresenter and creates its own SearchBookModelImpl when
 * constructed. It declares no methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchBookView

class SearchBookPresenter<T : SearchBookView> : BasePresenter<T>() {
    private val searchBookModel: SearchBookModel = SearchBookModelImpl()

}
