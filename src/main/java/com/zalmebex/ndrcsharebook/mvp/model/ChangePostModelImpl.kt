/*
 * Implements ChangePostModel without requests. Its one member forwards network errors through to
 * BaseModel.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

class ChangePostModelImpl : ChangePostModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ChangePostModel>.netOnErrorInfo(value, e, callback)
    }

}
