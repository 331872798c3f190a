/*
 * Declares three calls (sharing, unit list and list fetch), each taking a string map and reporting
 * through BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ShareSingleChoiceModel: BaseModel {
    fun shareContent(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun getUnitList(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
