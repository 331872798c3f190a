/*
 * Wraps a nullable list of BorrowRecord entries in a BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BorrowRecordsResponse
    (var content: List<BorrowRecord>?) : BaseNewResponse()
