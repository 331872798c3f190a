/*
 * Declares a submit call that takes an Int mark, an optional File and a parameter map and reports
 * through BaseModel.Callback. Implementers must accept a null file.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback
import java.io.File

interface BookApplicationModel : BaseModel {
    override fun netOnErrorInfo(value: String, e: Exception?, callback: Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    fun submit(mark:Int,file: File?, params: java.util.HashMap<String, String>, callback: Callback)
}
