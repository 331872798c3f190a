/*
 * Pairs a BookApplicationListView with a BookApplicationListModelImpl through BasePresenter; the
 * model is created with the presenter, but no method here uses it.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookApplicationListModel
import com.zalmebex.ndrcsharebook.mvp.model.BookApplicationListModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookApplicationListView

class BookApplicationListPresenter<T : BookApplicationListView> : BasePresenter<T>() {

    private val bookApplicationListModel: BookApplicationListModel = BookApplicationListModelImpl()

}
