/*
 * Declares two asynchronous calls, a list fetch and a submit, each reporting through
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface BookManageBookshelvesModel : BaseModel {

    fun getBookshelvesList(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun submit(params: HashMap<String, String>, callback: BaseModel.Callback)

}
