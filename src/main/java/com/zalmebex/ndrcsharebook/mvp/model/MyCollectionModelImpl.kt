/*
 * Implements that empty contract; its only member forwards netOnErrorInfo to the BaseModel default
 * unchanged.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

class MyCollectionModelImpl : MyCollectionModel {

    override fun netOnErrorInfo(value: String, e: java.lang.Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
