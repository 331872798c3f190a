/*
 * Wraps a single nullable user record in the shared response base.
 */
package com.zalmebex.ndrcsharebook.model.act

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ActUserInfoResponse (

    var content: ActUserInfo?
) : BaseNewResponse()
