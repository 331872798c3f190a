/*
 * Declares getBooks and del, which take string parameters and report asynchronously through
 * BaseModel.Callback; netOnErrorInfo just forwards to BaseModel's default.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface BookManageListModel : BaseModel{
    fun getBooks(params: HashMap<String,String>, callback: BaseModel.Callback)
    fun del(params: HashMap<String,String>,callback: BaseModel.Callback)
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
