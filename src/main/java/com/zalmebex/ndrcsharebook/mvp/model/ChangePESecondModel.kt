/*
 * Declares two requests, confirm and getAuthCode, and each one reports its result through a
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

import java.util.HashMap

interface ChangePESecondModel : BaseModel {
    fun confirm(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback)
}
