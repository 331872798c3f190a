/*
 * Declares the unit search model: list loading and unit selection report through
 * BaseModel.Callback, and errors use BaseModel's default handler.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface UnitSearchModel : BaseModel {
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    fun getList(params: HashMap<String,String>,callback: BaseModel.Callback)
    fun selectUnit(params: HashMap<String,String>, callback: BaseModel.Callback)
}
