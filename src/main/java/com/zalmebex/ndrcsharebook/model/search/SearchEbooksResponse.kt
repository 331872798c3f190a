/*
 * Search results reuse the EBooks model; content can be null, not just empty.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SearchEbooksResponse(var content: List<EBooks>?) : BaseNewResponse()
