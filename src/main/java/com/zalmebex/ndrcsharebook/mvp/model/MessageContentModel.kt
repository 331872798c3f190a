package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

import java.util.HashMap

/**
 *  消息内容Model层
 */
interface MessageContentModel: BaseModel {
    /**
     * 消息列表
     * @param params
     */
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     *
     * 查询视频
     *
     * @param params
     */
    fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback)
}
