/*
 * Adds a nullable BorrowBookSort list to BaseNewResponse; callers must null-check content.
 */
package com.zalmebex.ndrcsharebook.model.borrow

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BorrowBookSortsResponse(var content: List<BorrowBookSort>?) : BaseNewResponse()
