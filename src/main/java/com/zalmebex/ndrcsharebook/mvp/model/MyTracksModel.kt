package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

import java.util.HashMap

/**
 *  我的足迹
 */
interface MyTracksModel : BaseModel{

    /**
     * 获取足迹
     *
     * @param params
     */
    fun getMyTracks(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 获取点赞 收藏 数据
     *
     * @param mainVideo
     * @param mark
     */
    fun collectionOrCancel(mainVideo: MainVideo, mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     *
     * 查询视频
     *
     * @param params
     */
    fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback)
}
