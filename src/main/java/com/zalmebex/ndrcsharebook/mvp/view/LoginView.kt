/*
 * Declares what a login screen must implement. It receives the saved User and a registration
 * status signal. getFail carries an Int mark next to the message. Unlike most contracts in this
 * package, it has no exitLogin member.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface LoginView :BaseView {

    /**
     * 保存用户信息成功
     */
    fun saveMainUserInfoSuccess(mainUser: User)

    /**
     * 获取注册状态成功
     */
    fun getRegisterStatusSuccess()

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

}
