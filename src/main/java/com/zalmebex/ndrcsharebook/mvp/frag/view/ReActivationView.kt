/*
 * Declares the callbacks the activation screen implements: messages, a loading dialog, refresh
 * state, network errors, a JSONArray page with its total, audit success and logout.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import org.json.JSONArray

/**
 * describe： 激活 - ui回调类
 */

interface ReActivationView : BaseView {

    fun showSuccess(msg: String)
    fun getFail(msg: String)

    fun showDialog()
    fun dismissDialog()

    fun refreshStop()
    fun startRefresh()

    fun showNetError()
    fun showNetDataError()

    fun getActivationListSuccess(total: Int, adsArray: JSONArray)

    fun activationAuditSuccess()

    fun exitLogin()

}
