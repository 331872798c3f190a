/*
 * Declares what a password recovery screen must implement. A manager phone number arrives as a
 * String. The code request and the recovery request each have their own no-argument success
 * signal. getFail carries an Int mark next to the message so the screen can react to each failing
 * step differently.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ForgetPasswordView :BaseView {

    /**
     * 获取经理手机成功
     */
    fun getManagerPhoneSuccess(phone:String)
    /**
     * 获取验证码成功
     */
    fun getAuthCodeSuccess()
   /**
    * 请求找回密码成功
    */
    fun findPassSuccess()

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
     * 成功提示
     */
    fun showSuccess(msg:String)
    /**
     * 失败提示
     */
    fun getFail(msg:String,mark:Int)

    /**
     * 退出登录
     */
    fun exitLogin()

}
