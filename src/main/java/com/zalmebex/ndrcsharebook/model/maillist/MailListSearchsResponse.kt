/*
 * Response wrapper whose nullable content holds the MailListSearchItem results list.
 */
package com.zalmebex.ndrcsharebook.model.maillist

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MailListSearchsResponse(

    var content: List<MailListSearchItem>?
) : BaseNewResponse()
