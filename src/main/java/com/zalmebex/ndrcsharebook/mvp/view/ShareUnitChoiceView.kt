/*
 * Extends BaseView with the shared error, dialog and message methods, plus shareContentSuccess,
 * which receives a ShareSendDialog instance; all of them are abstract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog

interface ShareUnitChoiceView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun shareContentSuccess(shareDialog: ShareSendDialog)
}
