/*
 * Declares one request that fetches a unit's user list with form params and a callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface MailChoiceUnitModel : BaseModel {
    /** 获取单位用户列表 */
    fun getUnitUserList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
