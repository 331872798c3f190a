/*
 * Extends BaseNewResponse with a nullable SubDetailVo payload in content, set from the constructor
 * argument.
 */
package com.zalmebex.ndrcsharebook.model.comment

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class SubResponse (content: SubDetailVo?) : BaseNewResponse() {
    var content: SubDetailVo? = content
}
