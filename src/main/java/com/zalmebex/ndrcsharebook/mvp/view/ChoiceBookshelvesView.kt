/*
 * Declares what a shelf selection screen used when returning a book must implement. It receives
 * the shelf list as a java.util.ArrayList and a return success message. Dialog control, network
 * and data errors, prompts and logout complete the contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import java.util.ArrayList

interface ChoiceBookshelvesView : BaseView {

    /**
     * 获取书架成功
     */
    fun getBookshelvesListSuccess(list: ArrayList<Bookshelves>)

    /**
     * 归还图书成功
     */
    fun returnBookSuccess(msg:String)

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
