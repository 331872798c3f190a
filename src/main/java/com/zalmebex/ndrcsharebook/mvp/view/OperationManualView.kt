/*
 * Extends BaseView with abstract download callbacks: downInProgress takes a Float progress, and
 * downSuccess hands over the resulting File.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import java.io.File

interface OperationManualView: BaseView {
    fun showProgressDialog()
    fun stopProgressDialog()
    fun finishProgressDialog()
    fun downSuccess(file: File)
    fun downFail()
    fun downInProgress(progress: Float)
}
