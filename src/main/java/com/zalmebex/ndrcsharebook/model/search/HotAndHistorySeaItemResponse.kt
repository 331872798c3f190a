/*
 * Pairs the inherited status fields with a nullable payload of hot and history search keywords.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class HotAndHistorySeaItemResponse(
    var content: HotAndHistorySearchItem?
) : BaseNewResponse()
