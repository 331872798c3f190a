/*
 * Declares what a message content screen must implement. Each result arrives as a total count with
 * one MCItem, and the contract also covers refresh start and stop and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.message.MCItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MessageContentView : BaseView {

    /**
     * 获取列表成功
     */
    fun getListSuccess(total: Int, item: MCItem)

    /**
     * 开始刷新
     */
    fun refreshStart()

    /**
     * 停止刷新
     */
    fun refreshStop()

    /**
     * 退出登录
     */
    fun exitLogin()

}
