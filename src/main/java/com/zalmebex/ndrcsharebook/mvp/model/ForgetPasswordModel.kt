/*
 * Declares the password-recovery requests, each taking form params and reporting its outcome
 * through a BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface ForgetPasswordModel : BaseModel {

    /** 获取验证码 */
    fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback)

    /** 忘记密碼——驗證 */
    fun findPass(params: HashMap<String, String>, callback: BaseModel.Callback)

    /** 获取管理员手机号码 */
    fun getManagerPhone(params: HashMap<String, String>, callback: BaseModel.Callback)
}
