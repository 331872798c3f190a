/*
 * Declares thirteen asynchronous operations, each taking a string parameter map and reporting
 * through a BaseModel.Callback rather than returning a value. Two of them also take an Int mark
 * ahead of the parameters.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface BookDetailsModel : BaseModel {

    fun getTop(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * Unlike most methods here, this one takes an Int mark alongside the parameters; the
     * implementing class decides what it means.
     */
    fun getMiddle(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun getBottom(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun borrowBook(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun good(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun goodCancel(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun comment(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun continueBook(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun reserveBook(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun reserveCancel(params: HashMap<String, String>, callback: BaseModel.Callback)

    /**
     * Takes an Int mark as well, so one method covers both the collect and the cancel request.
     */
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)

    fun remove(params: HashMap<String, String>, callback: BaseModel.Callback)

}
