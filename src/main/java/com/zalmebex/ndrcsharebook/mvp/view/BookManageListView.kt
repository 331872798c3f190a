/*
 * Declares what a managed book list screen must implement. Each page of results arrives with a
 * total count next to the BookManage list, so the implementer can decide whether more pages
 * remain. Deletion reports success without saying which item was removed, so the screen has to
 * track that itself. Refresh start and stop, dialogs, errors, prompts and logout complete the
 * contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookManage
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface BookManageListView : BaseView {

    /**
     * 获取图书列表成功
     */
    fun getBooksSuccess(total:Int,list:List<BookManage>)

    /**
     * 删除成功
     */
    fun delSuccess()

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
     * 开始刷新
     */
    fun refreshStart()

    /**
     * 停止刷新
     */
    fun refreshStop()

    /**
     * 退出登录
     */
    fun exitLogin()

}
