/*
 * Extends BaseNewResponse with a nullable list of RecommendRecord entries as its content.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class RecommendRecordsResponse(var content: List<RecommendRecord>?): BaseNewResponse() {
}
