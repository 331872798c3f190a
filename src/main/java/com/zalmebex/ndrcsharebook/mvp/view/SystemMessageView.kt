/*
 * Extends BaseView; getListSuccess delivers an Int total with a list of SystemMessage, alongside
 * the refresh start and stop methods.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.message.SystemMessage
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface SystemMessageView: BaseView {
    fun refreshStart()
    fun refreshStop()
    fun getListSuccess(total: Int, list: List<SystemMessage>)
    fun exitLogin()
}
