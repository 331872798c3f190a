/*
 * Declares the login screen's two requests, each taking form params and reporting through a
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface LoginModel : BaseModel {

    /** 获取注册开启状态 */
    fun getRegisterStatus(params: HashMap<String, String>, callback: BaseModel.Callback)

    /** 保存个人信息数据 */
    fun saveMainUserInfo(params: HashMap<String, String>, callback: BaseModel.Callback)

}
