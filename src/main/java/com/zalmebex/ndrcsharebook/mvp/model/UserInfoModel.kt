/*
 * Contract for updating the user's profile with an image file and for fetching that profile, with
 * both results reported through BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.io.File
import java.util.HashMap

interface UserInfoModel : BaseModel {

    /**
     * 修改个人信息
     */
    fun changeUserInfo(file: File, params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 获取个人信息
     */
    fun getUserInfo(params: HashMap<String, String>,callback: BaseModel.Callback)
}
