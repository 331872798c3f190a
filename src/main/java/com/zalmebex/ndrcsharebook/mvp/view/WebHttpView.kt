/*
 * Extends BaseView and combines a NewsCollection result callback, collection and message
 * callbacks, and download callbacks that report Float progress and a finished File; each of them
 * is abstract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.news.NewsCollection
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import java.io.File

interface WebHttpView: BaseView {
    fun getNewsCollectionSuccess(newsCollection: NewsCollection)
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun collectionOrCancelSuccess()
    fun showProgressDialog()
    fun stopProgressDialog()
    fun finishProgressDialog()
    fun downSuccess(file: File)
    fun downFail()
    fun downInProgress(progress: Float)
}
