/*
 * Declares the request that fetches books with caller params, reporting through
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback

interface ReadingHistoryModel : BaseModel{
    fun getBooks(params: HashMap<String, String>, callback: Callback)
}
