/*
 * Declares what a cover information screen must implement. It receives a loaded BookInfo from the
 * bookmanageinfo model package, which is a different type from the bookdetail BookInfo used by the
 * detail screens. It also handles dialog control, error displays, message prompts and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BookCoverInfoView : BaseView {

    /**
     * 获取数据成功
     */
    fun getDataSuccessStatus(bookInfo: BookInfo)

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
