package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

import java.util.HashMap

/**
 *  消息列表
 */
interface MessageModel: BaseModel{

    /**
     * 获取消息列表
     *  @param params
     */
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)

}
