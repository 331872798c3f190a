/*
 * Response that carries one nullable MyItem as its content, extending BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.my

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MyResponse(
    var content: MyItem?,
) : BaseNewResponse()
