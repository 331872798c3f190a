/*
 * Declares the manual download, which reports through the shared Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface OperationManualModel : BaseModel {
    fun downloadFile(bookID: String, url: String, bookName: Int, callback: BaseModel.Callback)
}
