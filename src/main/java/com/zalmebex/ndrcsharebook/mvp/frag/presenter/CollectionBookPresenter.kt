/*
 * Ties a BasePresenter to views of type CollectionBookView and keeps a private
 * CollectionBookModel, instantiated as CollectionBookModelImpl whenever a new presenter is
 * constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionBookView

/**
 * Explain:个人中心-书籍收藏
 */
class CollectionBookPresenter<T : CollectionBookView> : BasePresenter<T>() {
    private val collectionBookModel :CollectionBookModel = CollectionBookModelImpl()
}
