/*
 * Extends BaseNewResponse with a nullable list of BookManage entries as its content.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BookManagesResponse (var content: List<BookManage>?) : BaseNewResponse() {
}
