/*
 * Declares one recommend call whose mark chooses between book and file recommendation.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface RecommendBookModel : BaseModel {
    fun recommend(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback)//mark 0:图书推荐  1：文件推荐
}
