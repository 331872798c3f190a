/*
 * Same fields and defaults as BookChoice, kept as a separate type.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class BookDecoration(
    var decType: Int = 0,
    var comment: Int = 0,
    var borrow: Int = 0,
    var recommend: Int = 0,
    var mark: Int = 1,
    var type: Int = 1
)
