/*
 * Wraps a nullable list of ShareUser as BaseNewResponse content.
 */
package com.zalmebex.ndrcsharebook.model.share

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ShareUsersResponse(var content:List<ShareUser>?): BaseNewResponse()
