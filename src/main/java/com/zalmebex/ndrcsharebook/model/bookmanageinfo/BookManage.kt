package com.zalmebex.ndrcsharebook.model.bookmanageinfo

//获取书籍管理列表
data class BookManage(var id: String?, var booknames:String?, var count:String?)
