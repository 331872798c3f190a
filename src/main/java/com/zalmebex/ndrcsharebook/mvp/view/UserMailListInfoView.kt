/*
 * Extends BaseView with abstract methods; a successful load delivers one MailListUser, and
 * failures arrive either as String messages or through the no-argument network error methods.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface UserMailListInfoView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getDataSuccess(mailListUser: MailListUser)
    fun getFail(msg: String)
}
