/*
 * Ties a BasePresenter to views of type ChannelEBookView and keeps a private ChannelEBookModel,
 * instantiated as ChannelEBookModelImpl whenever a new presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ChannelEBookModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ChannelEBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ChannelEBookView

/**
 * Explain:电子书普通用户-左侧导航栏
 */
class ChannelEBookPresenter<T : ChannelEBookView> : BasePresenter<T>() {
    private val channelEBookModel :ChannelEBookModel = ChannelEBookModelImpl()

}
