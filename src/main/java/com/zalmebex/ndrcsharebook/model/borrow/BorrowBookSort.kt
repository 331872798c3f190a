package com.zalmebex.ndrcsharebook.model.borrow

//借阅书籍分类
data class BorrowBookSort(
    var id: String = "",
    var name: String = ""
)
