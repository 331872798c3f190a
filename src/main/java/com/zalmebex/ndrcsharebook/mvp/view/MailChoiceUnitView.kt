/*
 * Declares what a unit member selection screen must implement. The ShareUser list arrives together
 * with the MailListUnit it belongs to, so the screen knows which unit the people came from. It
 * also handles a dialog, errors, prompts and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MailChoiceUnitView : BaseView {

    /**
     * 获取单位下人员列表成功
     */
    fun getUnitUserListSuccess(list: MutableList<ShareUser>, data: MailListUnit)

    /**
     * 显示对话框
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
