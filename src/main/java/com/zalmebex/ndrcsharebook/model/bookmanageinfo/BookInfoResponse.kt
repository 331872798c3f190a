/*
 * Extends BaseNewResponse with a single nullable BookInfo as its content.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BookInfoResponse(var content: BookInfo?) : BaseNewResponse() {
}
