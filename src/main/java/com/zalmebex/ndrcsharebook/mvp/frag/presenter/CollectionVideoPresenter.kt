/*
 * Ties a BasePresenter to views of type CollectionVideoView and keeps a private
 * CollectionVideoModel, instantiated as CollectionVideoModelImpl whenever a new presenter is
 * constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionVideoModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.CollectionVideoModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.CollectionVideoView

/**
 * Explain:视频收藏
 */
class CollectionVideoPresenter<T : CollectionVideoView> : BasePresenter<T>() {
    private val collectionVideoModel : CollectionVideoModel  = CollectionVideoModelImpl()

}
