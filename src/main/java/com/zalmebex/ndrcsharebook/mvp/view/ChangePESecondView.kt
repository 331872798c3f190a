/*
 * Declares what the second step of a phone or email change screen must implement. Requesting a
 * verification code and confirming the change each have their own no-argument success callback,
 * next to dialog, error, prompt and logout handling.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ChangePESecondView : BaseView {

    /**
     * 获取验证码成功
     */
    fun getAuthCodeSuccess()

    /**
     * 确定成功
     */
    fun confirmSuccess()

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
