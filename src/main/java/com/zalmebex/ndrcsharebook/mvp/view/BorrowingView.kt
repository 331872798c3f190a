/*
 * Declares what a borrowed books list screen must implement. Each MainBook page arrives with a
 * total count, and the contract also covers refresh start and stop and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BorrowingView:BaseView {

    /**
     * 获取图书列表成功
     */
    fun getBooksSuccess(total:Int, list: List<MainBook>)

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
