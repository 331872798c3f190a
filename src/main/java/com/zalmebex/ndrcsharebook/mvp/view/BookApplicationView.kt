/*
 * Declares what a submission screen must implement. It receives a no-argument success signal,
 * dialog control, data and network error displays, message-only success and failure prompts, and a
 * logout request.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BookApplicationView:BaseView{

    /**
     * 提交成功
     */
    fun submitSuccessStatus()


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

    /**
     * 退出登录
     */
    fun exitLogin()

}
