/*
 * Ties a BasePresenter to views of type CollectionNewsView and keeps a private
 * CollectionNewsModel, instantiated as CollectionNewsModelImpl whenever a new presenter object is
 * constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionNewsModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionNewsModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionNewsView

/**
 * Explain:新闻资讯收藏presenter
 */
class CollectionNewsPresenter<T : CollectionNewsView> : BasePresenter<T>() {
    private val collectionNewsModel : CollectionNewsModel  = CollectionNewsModelImpl()

}
