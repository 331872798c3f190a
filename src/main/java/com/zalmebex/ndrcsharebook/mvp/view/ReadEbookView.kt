/*
 * Extends BaseView and combines result callbacks with download callbacks; all are abstract and
 * return nothing, so implementers override each and report nothing back.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import java.io.File

interface ReadEbookView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun collectionOrCancelSuccess()
    fun recommendCancelSuccess()
    fun showProgressDialog()
    fun stopProgressDialog()
    fun finishProgressDialog()
    fun downSuccess(file: File)
    fun downFail()
    /**
     * Progress is a Float, and the interface does not fix its scale.
     */
    fun downInProgress(progress: Float)
}
