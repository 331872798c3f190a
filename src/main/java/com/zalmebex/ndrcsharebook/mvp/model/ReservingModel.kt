/*
 * Declares a single book-fetching call that reports results through BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ReservingModel : BaseModel {
    fun getBooks(params: HashMap<String, String>, callback: BaseModel.Callback)
}
