/*
 * Declares what a user information edit screen must implement. It receives a logout request, a
 * no-argument change success signal, dialog control, data and network errors, and message prompts.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ChangeInfoView :BaseView{

    /**
     *
     * 退出登录
     */
    fun exitLogin()

    /**
     * 修改用户信息成功
     */
    fun changeSuccess()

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
    fun showNetDataError()

    /**
     * 网络错误
     */
    fun showNetError()

    /**
     * 提示成功
     */
    fun showSuccess(msg: String)

    /**
     * 提示失败
     */
    fun getFail(msg: String)
}
