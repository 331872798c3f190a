/*
 * Declares two calls, shareContent and searchShareUser. Each takes string params and reports
 * through BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ShareSearchModel : BaseModel {
    fun shareContent(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun searchShareUser(params: HashMap<String, String>, callback: BaseModel.Callback)
}
