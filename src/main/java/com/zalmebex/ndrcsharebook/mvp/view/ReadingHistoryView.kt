/*
 * Extends BaseView; getBooksSuccess delivers an Int total with a list of MainBook, separately from
 * the refresh start and stop methods.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ReadingHistoryView: BaseView {
    fun refreshStart()
    fun refreshStop()
    fun getBooksSuccess(total: Int, list: List<MainBook>)
    fun exitLogin()
}
