/*
 * Extends BaseView with abstract methods that return nothing; they report carousel, channel,
 * classification and video results as well as errors, and the interface fixes no call order.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.model.main.VideoChannel
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface TwoLevelColumnView: BaseView {
    /**
     * Pairs the message with an Int mark whose values are left to callers.
     */
    fun getFail(msg: String, mark: Int)
    /**
     * resultList is a List of Any, so implementers must check each element's type before using it.
     */
    fun getDataSuccessStatus(total: Int, mainCarousel: MainCarousel, resultList: List<Any>)
    fun stop()
    fun start()
    fun getTwoLCDataSuccessStatus(list: List<VideoChannel>)
    fun getSCDataSuccessStatus(list: List<ServiceClassification>)
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun collectionOrCancelSuccessStatus(mainVideo: MainVideo, position: Int)
}
