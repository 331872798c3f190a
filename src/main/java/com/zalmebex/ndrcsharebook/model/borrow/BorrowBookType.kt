package com.zalmebex.ndrcsharebook.model.borrow

//借阅书籍类型
data class BorrowBookType(
    var booktypeid: String = "",
    var booktypenames: String = ""
)
