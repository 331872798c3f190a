/*
 * BaseNewResponse subtype whose nullable content carries one MailListUser.
 */
package com.zalmebex.ndrcsharebook.model.maillist

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MailListUserResponse(
    var content: MailListUser?
) : BaseNewResponse()
