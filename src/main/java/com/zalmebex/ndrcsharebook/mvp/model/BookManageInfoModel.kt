/*
 * Declares two asynchronous operations, getData and continueAdd, which take string parameters and
 * report through BaseModel.Callback; netOnErrorInfo only forwards to BaseModel's default.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface BookManageInfoModel : BaseModel {
    fun getData(params: HashMap<String,String>,callback: BaseModel.Callback)

    fun continueAdd(params: HashMap<String, String>, callback: BaseModel.Callback)
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
