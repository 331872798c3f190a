/*
 * Declares only shareContent, which ShareUnitChoiceModelImpl implements over HTTP.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ShareUnitChoiceModel: BaseModel {
    fun shareContent(params: HashMap<String, String>, callback: BaseModel.Callback)
}
