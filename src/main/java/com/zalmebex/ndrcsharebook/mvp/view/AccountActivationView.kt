/*
 * Declares what a screen must implement to follow account activation through its steps. It covers
 * a loading dialog, separate displays for network and data errors, and plain success and failure
 * messages. Each step result arrives through its own callback, and only the account check hands
 * over data, as an ActUserInfo. getFail also passes an Int mark, which lets one failure path tell
 * its callers apart.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface AccountActivationView : BaseView {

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
    fun showSuccess(msg:String)
    /**
     * 提示失败
     */
    fun getFail(msg:String,mark:Int)

    /**
     * 激活账号失败成功
     */
    fun activationAccount(msg:String)
    /**
     * 判断账号成功
     */
    fun judgeNameSuccessStatus(actUserInfo:ActUserInfo)

    /**
     * 三合一确定成功
     */
    fun threeConfirmSuccessStatus()

    /**
     * 获取验证码成功
     */
    fun getAuthCodeSuccessStatus()

    /**
     * 判断二次验证成功
     */
    fun judgeSecondSuccessStatus()

    /**
     * 退出登录
     */
    fun exitLogin()
}
