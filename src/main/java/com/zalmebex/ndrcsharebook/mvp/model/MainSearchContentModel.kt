package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface MainSearchContentModel : BaseModel {

    /**
     * 从服务器加载搜索条件数据
     * @param params 参数
     * @param callback 对请求结果的回调
     */
    fun getAllChannelList(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 获取二级单位的列表
     * @param params 参数
     * @param callback 对请求结果的回调
     */
    fun getSecondChannelData(params: HashMap<String, String>, callback: BaseModel.Callback)
}
