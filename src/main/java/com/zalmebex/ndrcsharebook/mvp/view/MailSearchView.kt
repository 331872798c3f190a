/*
 * Declares what a contacts search screen must implement. Results arrive as a List of Any, so the
 * implementer must check each element's type. refreshStop carries a message.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MailSearchView : BaseView {

    /**
     * 列表请求成功
     */
    fun searchListSuccess(list: List<Any>)

    /**
     * 开始刷新
     */
    fun refreshStart()

    /**
     * 停止刷新
     */
    fun refreshStop(msg: String)

    /**
     * 退出登录
     */
    fun exitLogin()
}
