/*
 * Declares what a screen must implement to post an opinion and show detail content that arrives in
 * one of three payload types. Each payload has its own list callback: YuGaoDetailVo, SubDetailVo
 * or SubVideoDetailVo. Because the callbacks have different names, the calling code selects the
 * variant by name rather than by argument type. The contract also includes refresh start and stop,
 * a loading dialog, data and network errors, and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.comment.SubDetailVo
import com.zalmebex.ndrcsharebook.model.comment.SubVideoDetailVo
import com.zalmebex.ndrcsharebook.model.comment.YuGaoDetailVo
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ActThinkingView: BaseView {

    /**
     * 请求发表意见成功
     */
    fun getAskSuccessStatus(msg: String)

    /**
     * 列表请求成功
     */
    fun getListSuccessStatus(list: YuGaoDetailVo)

    /**
     * 列表请求成功
     */
    fun getListSuccessStatus2(list: SubDetailVo)

    /**
     * 列表请求成功
     */
    fun getListSuccessStatus3(list: SubVideoDetailVo)

    /**
     * 开始刷新
     */
    fun startRefresh()

    /**
     * 停止刷新
     */
    fun stopRefresh()

    /**
     * 展示对话框
     */
    fun showDialog()

    /**
     * 隐藏对话框
     */
    fun dismissDialog()

    /**
     * 用户数据错误
     */
    fun showDataError()

    /**
     * 网络错误
     */
    fun showNetError()

    /**
     * 退出登录
     */
    fun exitLogin()

}
