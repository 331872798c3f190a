/*
 * Extends BaseView with abstract methods each concrete implementer must override; none returns a
 * value, and failure messages arrive as Strings.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ProposalView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun submitProposalSuccess()
}
