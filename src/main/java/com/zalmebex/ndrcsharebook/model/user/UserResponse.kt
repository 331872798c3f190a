/*
 * Extends BaseNewResponse with one nullable User kept in content.
 */
package com.zalmebex.ndrcsharebook.model.user

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class UserResponse(
    var content: User?
) : BaseNewResponse()
