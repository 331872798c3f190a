/*
 * Wraps one nullable BookInfo as the content of a BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BookInfoResponse
    (var content: BookInfo?): BaseNewResponse()
