/*
 * Declares the request that changes the user's password and reports its outcome through the
 * supplied BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

import java.util.HashMap

interface ChangePasswordModel : BaseModel {
    fun changeUserPassword(params: HashMap<String, String>, callback: BaseModel.Callback)
}
