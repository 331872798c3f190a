/*
 * Ties a BasePresenter to views of type ChannelNormalView and keeps a private ChannelNormalModel,
 * instantiated as ChannelNormalModelImpl whenever a new presenter is constructed.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ChannelNormalModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ChannelNormalModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ChannelNormalView

/**
 * Explain:电子阅读（普通用户）
 */
class ChannelNormalPresenter<T : ChannelNormalView> : BasePresenter<T>() {
    private val channelNormalModel :ChannelNormalModel = ChannelNormalModelImpl()

}
