/*
 * Contract for fetching a user's detailed info for the mail list, delivered through
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface UserMailListInfoModel : BaseModel {

    /***
     * 获取用户个人信息
     */
    fun getData(params: HashMap<String, String>, callback: BaseModel.Callback)

}
