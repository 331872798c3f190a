/*
 * Declares the same four abstract methods as ReadingHistoryView: refresh start and stop, a
 * MainBook list with an Int total, and exitLogin.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ReservingView: BaseView {
    fun refreshStart()
    fun refreshStop()
    fun getBooksSuccess(total: Int, list: List<MainBook>)
    fun exitLogin()
}
