/*
 * Wraps a nullable list of user records in the shared response base.
 */
package com.zalmebex.ndrcsharebook.model.act

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ActUserInfosResponse (

    var content: List<ActUserInfo>?
) : BaseNewResponse()
