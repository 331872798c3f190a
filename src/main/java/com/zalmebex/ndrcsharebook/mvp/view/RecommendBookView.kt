package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * Declares no refresh callbacks, only dialog, error and recommendSuccess hooks.
 */
interface RecommendBookView: BaseView {
    fun showNetError()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun recommendSuccess()
    fun getFail(msg: String)
    fun showDialog()
    fun dismissDialog()
    fun showNetDataError()
}
