/*
 * Response that carries one nullable MessageListItem as its content, extending BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.message

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MessagesResponse(
    var content: MessageListItem?,
) : BaseNewResponse()
