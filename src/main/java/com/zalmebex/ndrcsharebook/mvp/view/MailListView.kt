/*
 * Declares what a contacts screen must implement. Units and contacts arrive through two separate
 * callbacks, as MailListUnit and MailListItem lists. The screen can receive either one alone, so
 * it must handle each list on its own. A dialog, data and network errors, prompts and logout
 * complete the contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.maillist.MailListItem
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MailListView : BaseView {

    /**
     * 获取单位列表成功
     */
    fun getUnitListSuccess(list: List<MailListUnit>)

    /**
     * 获取通讯录列表成功
     */
    fun getMailListSuccess(list: List<MailListItem>)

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
