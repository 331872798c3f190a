/*
 * Adds a nullable NewsCollection as content to what BaseNewResponse carries, so readers must
 * null-check content.
 */
package com.zalmebex.ndrcsharebook.model.news

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class NewsCollectionResponse(var content: NewsCollection?) : BaseNewResponse() {

}
