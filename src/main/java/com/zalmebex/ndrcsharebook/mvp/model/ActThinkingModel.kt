/*
 * Declares four request methods that each take a parameter map and report through
 * BaseModel.Callback, and keeps BaseModel's default netOnErrorInfo. The java.util and Kotlin
 * HashMap types here are the same class.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ActThinkingModel : BaseModel {
    fun addAsk(params: java.util.HashMap<String, String>, callback: BaseModel.Callback)
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun getList2(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun getList3(params: HashMap<String, String>, callback: BaseModel.Callback)
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
