/*
 * Declares a list screen that receives ActUserInfo lists, drives its refresh indicator and can be
 * told to log out.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ActChoiceDataView : BaseView {

    fun getListSuccessStatus(list:List<ActUserInfo>)

    fun startRefresh()

    fun stopRefresh()

    fun exitLogin()

}
