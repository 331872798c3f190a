/*
 * Adds a nullable list of SearchBook results to the BaseNewResponse fields.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SearchBooksResponse(var content: List<SearchBook>?) : BaseNewResponse()
