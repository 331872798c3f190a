/*
 * Declares what a search entry screen must implement. It receives one HotAndHistorySearchItem for
 * its lists and a no-argument signal once history is cleared. Dialog control, data and network
 * errors, message prompts and logout complete the contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.search.HotAndHistorySearchItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MainSearchView :BaseView {

    /**
     * 获取列表成功
     */
    fun getListSuccess(item: HotAndHistorySearchItem)

    /**
     * 清空历史记录
     */
    fun clearHistorySuccess()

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
