/*
 * Describes one borrow entry, and every field is a nullable String.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class BorrowRecord(
    var id: String?,
    var img: String?,
    var createDate: String?,
    var name: String?,
    var officeName: String?
)
