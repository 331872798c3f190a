/*
 * Declares one submit request taking an Int mark, an optional File and form params, answering
 * through BaseModel.Callback. Errors defer to BaseModel's default body.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.io.File

interface FileApplicationModel : BaseModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    fun submit(mark: Int, file: File?, params: HashMap<String, String>, callback: BaseModel.Callback)

}
