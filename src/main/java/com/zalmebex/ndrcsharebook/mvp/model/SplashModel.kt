/*
 * Declares one call taking string parameters and reporting through BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface SplashModel : BaseModel {
    fun saveMainUserInfo(params: HashMap<String, String>, callback: BaseModel.Callback)
}
