/*
 * Declares what a password change screen must implement. It receives a no-argument success signal,
 * dialog control, and network and data errors. getFail carries an Int mark next to the message, so
 * different failure cases can be told apart.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ChangePasswordView : BaseView {

    /**
     * 修改密码成功
     */
    fun changeUserPasswordSuccess()

    /**
     * 展示对话框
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
     * 提交成功
     */
    fun showSuccess(msg:String)

    /**
     * 提交失败
     */
    fun getFail(msg:String,mark:Int)

    /**
     * 退出登录
     */
    fun exitLogin()

}
