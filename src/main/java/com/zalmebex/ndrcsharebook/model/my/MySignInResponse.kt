/*
 * Response that carries one nullable MySignInItem as its content, extending BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.my

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MySignInResponse(
    var content: MySignInItem?,
) : BaseNewResponse()
