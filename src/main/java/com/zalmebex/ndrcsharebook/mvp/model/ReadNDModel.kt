/*
 * Declares the read-count, recommend-cancel and collect-toggle requests that report through
 * BaseModel.Callback, on top of BaseModel's shared error handling.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback

interface ReadNDModel : BaseModel{
    fun addReadCount(params: HashMap<String,String>,callback: Callback)//增加阅读量
    fun recommendCancel(params: HashMap<String,String>,callback: Callback)//取消荐书
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: Callback)//收藏，取消收藏
}
