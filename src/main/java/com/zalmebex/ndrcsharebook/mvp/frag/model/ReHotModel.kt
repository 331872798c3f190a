/*
 * Asynchronous contract for comment operations: getComments fetches comments, while comment,
 * removeComment, good, goodCancel and remove send changes. Each takes a parameter map and answers
 * through BaseModel.Callback, and every call except getComments also takes an Int mark alongside
 * the params. The netOnErrorInfo override only forwards to BaseModel.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ReHotModel : BaseModel {

    fun getComments(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun comment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun removeComment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun good(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun goodCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun remove(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
