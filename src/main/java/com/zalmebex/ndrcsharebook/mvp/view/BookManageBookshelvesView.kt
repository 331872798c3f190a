/*
 * Declares what a shelf selection screen in book management must implement. It receives the shelf
 * list, a no-argument submit success signal, dialog control, error displays, message prompts and
 * logout. The list parameter is java.util.ArrayList rather than Kotlin's List, so callers must
 * pass that concrete mutable type.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import java.util.ArrayList

interface BookManageBookshelvesView : BaseView {

    /**
     * 获取书架成功
     */
    fun getBookshelvesListSuccess(list: ArrayList<Bookshelves>)

    /**
     * 提交成功
     */
    fun submitSuccess()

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
