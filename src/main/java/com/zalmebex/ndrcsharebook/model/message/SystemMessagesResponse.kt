/*
 * Response whose content is a nullable list of SystemMessage entries, extending BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.message

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SystemMessagesResponse(
    var content: List<SystemMessage>?,
) : BaseNewResponse()
