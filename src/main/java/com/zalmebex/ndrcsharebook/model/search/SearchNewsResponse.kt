/*
 * Search results reuse the News model; content can be null, not just empty.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SearchNewsResponse(var content: List<News>?) : BaseNewResponse()
