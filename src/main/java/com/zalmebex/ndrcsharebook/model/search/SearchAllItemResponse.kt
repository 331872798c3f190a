/*
 * Pairs the inherited status fields with a nullable combined search result payload.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SearchAllItemResponse(
    var content: SearchAllItem?
) : BaseNewResponse()
