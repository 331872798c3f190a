/*
 * Mutable record for one user comment: author id, name, avatar, date and text, used in
 * YuGaoDetailVo's comment list.
 */
package com.zalmebex.ndrcsharebook.model.comment

//评论
class YuGaoCommentVo {
    var id: String? = ""
    var clientUserId: String = ""
    var clientUserName: String = ""
    var avatarUrl: String = ""
    var commentDate: String = ""
    var comment: String = ""//评论


    /**
     * Defaults to false so comments start collapsed.
     */
    var expand: Boolean = false//评论 是否展开

    override fun toString(): String {
        return "YuGaoCommentVo [id=" + id + ", clientUserId=" + clientUserId + ", clientUserName=" + clientUserName + ", avatarUrl=" + avatarUrl + ", commentDate=" + commentDate + ", comment=" + comment + "]"
    }


}
