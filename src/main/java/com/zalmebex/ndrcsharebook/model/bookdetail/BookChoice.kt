/*
 * Six mutable Int settings; mark and type default to 1, the rest to 0.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class BookChoice(
    var decType: Int = 0,
    var comment: Int = 0,
    var borrow: Int = 0,
    var recommend: Int = 0,
    var mark: Int = 1,
    var type: Int = 1
)
