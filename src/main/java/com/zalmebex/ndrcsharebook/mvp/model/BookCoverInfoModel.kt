/*
 * Declares one asynchronous data fetch taking form parameters and a BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface BookCoverInfoModel : BaseModel {

    fun getData(params: HashMap<String, String>, callback: BaseModel.Callback)

}
