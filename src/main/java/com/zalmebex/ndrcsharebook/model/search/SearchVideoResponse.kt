/*
 * Search results reuse the MainVideo model; content can be null, not just empty.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SearchVideoResponse(var content: List<MainVideo>?) : BaseNewResponse()
