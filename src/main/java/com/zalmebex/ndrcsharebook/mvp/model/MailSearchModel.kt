package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 通讯录-搜索
 */
interface MailSearchModel : BaseModel {

    /**查询
     * @param params--post参数
     * @param callback 回调*/
    fun searchList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
