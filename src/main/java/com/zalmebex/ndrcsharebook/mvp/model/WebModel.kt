/*
 * Contract for the web model: adding or cancelling a collection as chosen by mark, fetching
 * collection info, and downloading a book by URL and name, all reported through
 * BaseModel.Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

interface WebModel : BaseModel {

    /***
     * 收藏和取消收藏
     */
    fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)


    /***
     * 获取收藏的信息
     */
    fun getNewsCollection(params: HashMap<String, String>, callback: BaseModel.Callback)

    /***
     * 下载书籍
     */
    fun downloadFile(url: String, bookName: String, callback: BaseModel.Callback)


}
