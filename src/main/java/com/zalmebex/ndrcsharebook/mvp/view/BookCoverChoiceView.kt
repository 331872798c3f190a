/*
 * Declares what a cover upload screen must implement. It receives a no-argument upload success
 * signal, dialog control, network and data error displays, success and failure prompts that carry
 * only a message, and a logout request.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BookCoverChoiceView : BaseView {

    /**
     * 上传封面成功
     */
    fun uploadCoverSuccessStatus()

    /**
     * 显示对话框
     */
    fun showDialog()

    /**
     * 隐藏对话框
     */
    fun dismissDialog()

    /**
     * 网络错误
     */
    fun showNetError()

    /**
     * 用户数据错误
     */
    fun showNetDataError()

    /**
     * 提示
     */
    fun showSuccess(msg:String)

    /**
     * 失败
     */
    fun getFail(msg:String)

    /**
     * 退出登录
     */
    fun exitLogin()

}
