/*
 * Extends BaseView; search results arrive as a list of ShareUser, and shareContentSuccess passes
 * back a ShareSendDialog instance.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog

interface ShareSearchView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun searchShareUserSuccess(list: List<ShareUser>)
    fun refreshStart()
    /**
     * Takes an Int mark whose values the interface does not define.
     */
    fun refreshStop(mark: Int)
    fun shareContentSuccess(shareDialog: ShareSendDialog)
}
