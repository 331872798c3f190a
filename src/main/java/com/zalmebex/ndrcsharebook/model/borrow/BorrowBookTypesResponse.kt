/*
 * Adds a nullable BorrowBookType list to BaseNewResponse; content may be null.
 */
package com.zalmebex.ndrcsharebook.model.borrow

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BorrowBookTypesResponse(var content: List<BorrowBookType>?) : BaseNewResponse()
