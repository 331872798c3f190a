/*
 * Declares the e-book reader's requests: counting a read, downloading the book file, adding or
 * cancelling a collection by mark, and cancelling a recommendation. Each one reports through the
 * shared Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ReadEbookModel : BaseModel {
    fun addReadCount(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun downloadFile(bookID: String, url: String, bookName: Int, callback: BaseModel.Callback)
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)
    fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback)
}
