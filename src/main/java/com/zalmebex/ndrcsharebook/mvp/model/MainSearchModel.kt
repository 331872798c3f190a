package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface MainSearchModel : BaseModel {

    /**
     * 获取热门和历史搜索数据
     * @param params 参数
     * @param callback 对请求结果的回调
     */
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 清除历史记录
     * @param params 参数
     * @param callback 对请求结果的回调
     */
    fun clearHistory(params: HashMap<String, String>, callback: BaseModel.Callback)
}
