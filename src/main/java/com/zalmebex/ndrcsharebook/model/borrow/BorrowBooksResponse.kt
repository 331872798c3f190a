/*
 * Adds a nullable BorrowBook list to BaseNewResponse; content may be null.
 */
package com.zalmebex.ndrcsharebook.model.borrow

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BorrowBooksResponse(var content: List<BorrowBook>?) : BaseNewResponse()
