/*
 * Declares nine e-book detail requests, each taking form params and answering through
 * BaseModel.Callback. getMiddle and collectionOrCancel also take an Int mark, whose handling lies
 * with the implementing class. Network errors defer to BaseModel's default body.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface EBookDetailsModel : BaseModel {

    /**
     * Adds no behaviour, only passing through to BaseModel's default, which implementations reach
     * by calling super on this interface.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * 顶部
     */
    fun getTop(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 中间导航
     */
    fun getMiddle(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 底部
     */
    fun getBottom(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 评论
     */
    fun comment(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 赞
     */
    fun good(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 取消赞
     */
    fun goodCancel(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 精品
     */
    fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 删除
     */
    fun remove(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 珍藏/取消珍藏
     */
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

}
