/*
 * Extends BaseNewResponse with a nullable CommentItem payload in content, set from the constructor
 * argument.
 */
package com.zalmebex.ndrcsharebook.model.comment

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class CommentItemResponse (content: CommentItem?) : BaseNewResponse() {
    var content: CommentItem? = content
}
