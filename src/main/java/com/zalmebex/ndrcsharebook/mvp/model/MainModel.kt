package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 首页
 */
interface MainModel : BaseModel {
    /**获取版本信息
     * @param params--post参数
     * @param callback 回调*/
    fun checkUpdate(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**文种列表
     * @param params--post参数
     * @param callback 回调*/
    fun getBookType(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**仅获取收藏夹列表
     * @param params--post参数
     * @param callback 回调*/
    fun getSCList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
