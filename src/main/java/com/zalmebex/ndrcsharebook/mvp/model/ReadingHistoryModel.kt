package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ReadingHistoryModel : BaseModel{
    fun getBooks(params: HashMap<String, String>, callback: Callback)
}
