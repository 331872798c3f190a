/*
 * Extends BaseView; getListSuccess hands over a raw String response, while getUnitListSuccess
 * hands over an already typed list of MailListUnit.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog

interface ShareSingleChoiceView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun getListSuccess(response: String)
    fun refreshStart()
    fun refreshStop()
    fun getUnitListSuccess(list: List<MailListUnit>)
    /**
     * Receives the ShareSendDialog instance once sharing succeeds.
     */
    fun shareContentSuccess(shareDialog: ShareSendDialog)
}
