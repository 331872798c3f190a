package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 通讯录
 */
interface MailListModel : BaseModel {
    /**获取通讯录信息
     * @param params--post参数
     * @param callback 回调*/
    fun getMailList(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**获取单位列表
     * @param params--post参数
     * @param callback 回调*/
    fun getUnitList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
