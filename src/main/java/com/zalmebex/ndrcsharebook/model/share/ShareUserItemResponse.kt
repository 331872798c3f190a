/*
 * Wraps a nullable ShareUserItem as the content of a BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.share

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ShareUserItemResponse(var content:ShareUserItem?):BaseNewResponse()
