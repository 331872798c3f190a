/*
 * Extends BaseView; refreshStop takes an Int mark, and results arrive as an Int total with a list.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface UnitSearchView: BaseView {
    /**
     * Unit here means the imported model Unit, because an explicit import shadows kotlin.Unit
     * throughout this file.
     */
    fun getListSuccess(total: Int, list: List<Unit>)
    fun refreshStop(mark: Int)
    fun refreshStart()
    fun exitLogin()
}
