/*
 * Response wrapper whose nullable content holds the MailListUnit list.
 */
package com.zalmebex.ndrcsharebook.model.maillist

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MailListUnitsResponse(

    var content: List<MailListUnit>?
) : BaseNewResponse()
