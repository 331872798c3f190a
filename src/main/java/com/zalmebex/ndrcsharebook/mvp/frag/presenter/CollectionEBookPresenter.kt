/*
 * Ties a BasePresenter to views of type CollectionEBookView and keeps a private
 * CollectionEBookModel, instantiated as CollectionEBookModelImpl whenever a new presenter is
 * constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionEBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionEBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionEBookView

/**
 * Explain:电子书收藏
 */
class CollectionEBookPresenter<T : CollectionEBookView> : BasePresenter<T>() {
    private val collectionEBookModel: CollectionEBookModel = CollectionEBookModelImpl()

}
