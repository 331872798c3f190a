/*
 * Extends BaseView with abstract methods that return nothing; unlike its sibling views, it names
 * its logout method exitToLogin rather than exitLogin.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface SettingView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitToLogin()
    fun getFail(msg: String)
    fun setJPushSuccess()
}
