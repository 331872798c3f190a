/*
 * Same single-field shape as CommentBottom, but kept as a distinct type.
 */
package com.zalmebex.ndrcsharebook.model.comment

data class CommentBottomEmpty(
        var emptyName: String
)
