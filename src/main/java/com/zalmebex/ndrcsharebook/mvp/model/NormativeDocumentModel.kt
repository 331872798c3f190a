/*
 * Declares the requests for the normative-document screen. Each one takes form params and reports
 * through the shared Callback, and getMiddle and collectionOrCancel also take a mark Int that
 * picks a variant of the request.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback

interface NormativeDocumentModel : BaseModel {
    fun getTop(params: HashMap<String, String>, callback: Callback)
    fun getMiddle(mark: Int, params: HashMap<String, String>, callback: Callback)
    fun getBottom(params: HashMap<String, String>, callback: Callback)
    fun remove(params: HashMap<String, String>, callback: Callback)
    fun good(params: HashMap<String, String>, callback: Callback)
    fun goodCancel(params: HashMap<String, String>, callback: Callback)
    fun comment(params: HashMap<String, String>, callback: Callback)
    fun recommendCancel(params: HashMap<String, String>, callback: Callback)
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: Callback)
}
