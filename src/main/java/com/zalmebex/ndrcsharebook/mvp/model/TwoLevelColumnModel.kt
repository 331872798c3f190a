/*
 * Model contract with five request methods, each taking a params map and reporting through
 * BaseModel.Callback, while network errors fall to BaseModel's default netOnErrorInfo. getData
 * also takes a Boolean flag, and collectionOrCancel also takes a MainVideo and an Int mark.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 模型接口
 */
interface TwoLevelColumnModel : BaseModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    fun getData(type: Boolean, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun getTwoLevelColumnData(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun getSCData(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun collectionOrCancel(mainVideo: MainVideo, mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

}
