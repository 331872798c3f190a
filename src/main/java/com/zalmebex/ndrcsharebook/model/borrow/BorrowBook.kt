package com.zalmebex.ndrcsharebook.model.borrow

//借阅书籍
data class BorrowBook(
    var id: String?,
    var status: String?,
    var author: String?,
    var name: String?,
    var photo: String?

)
