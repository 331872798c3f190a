/*
 * Declares two request methods that take form params and answer through BaseModel.Callback, and
 * routes netOnErrorInfo to BaseModel's default body.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ChoiceBookshelvesModel : BaseModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * 获取书架名称列表
     */
    fun getBookshelvesList(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * 图书归还
     */
    fun returnBook(params: HashMap<String, String>, callback: BaseModel.Callback)

}
