/*
 * Declares one call that posts push-setting params and reports through a callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface SettingModel : BaseModel {
    fun setJPush(params: HashMap<String, String>, callback: BaseModel.Callback)
}
