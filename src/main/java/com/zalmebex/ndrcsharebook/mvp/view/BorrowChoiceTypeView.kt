/*
 * Declares what a screen for choosing a borrowing type must implement. It receives a
 * BorrowBookType list and also handles a loading dialog, data and network errors, success and
 * failure prompts that carry only a message, and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BorrowChoiceTypeView : BaseView {

    /**
     * 获取二次分列表成功
     */
    fun getListSuccess(list: List<BorrowBookType>)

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
