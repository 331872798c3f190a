/*
 * Response wrapper whose nullable content carries the list of MailListItem groups.
 */
package com.zalmebex.ndrcsharebook.model.maillist

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MailListItemsResponse(

    var content: List<MailListItem>?
) : BaseNewResponse()
