/*
 * Model contract built on BaseModel whose only member forwards network-error handling to
 * BaseModel's default.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface MyModel : BaseModel {


    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
