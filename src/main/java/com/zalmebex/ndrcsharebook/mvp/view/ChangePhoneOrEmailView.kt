/*
 * Declares what the first screen of a phone or email change must implement. A confirmed password
 * arrives as a no-argument success signal, next to dialog control, network and data errors,
 * message prompts and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ChangePhoneOrEmailView : BaseView {

    /**
     * 确定密码成功
     */
    fun confirmPasswordSuccess()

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
