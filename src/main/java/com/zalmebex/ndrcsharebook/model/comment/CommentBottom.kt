/*
 * Data holder with a single mutable string field, emptyName, and nothing else.
 */
package com.zalmebex.ndrcsharebook.model.comment

data class CommentBottom(
        var emptyName: String
)
