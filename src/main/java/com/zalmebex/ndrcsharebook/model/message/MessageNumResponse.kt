/*
 * Response type that carries a nullable MessageNum as content and extends BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.message

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MessageNumResponse(var content: MessageNum?) : BaseNewResponse()
