/*
 * Mutable holder for one user entry in SubDetailVo.users; toString prints every field except
 * expand, under the label YuGaoCommentVo.
 */
package com.zalmebex.ndrcsharebook.model.comment

class SubCommentVo  {
    /**
     * This is the only nullable field, so a null id appears as "null" in toString.
     */
    var id: String? = ""
    var clientUserId: String = ""
    var clientUserName: String = ""
    var avatarUrl: String = ""
    var commentDate: String = ""
    var signDate: String =""
    var expand=false
    override fun toString(): String {
        return "YuGaoCommentVo [id=$id, clientUserId=$clientUserId, clientUserName=$clientUserName, avatarUrl=$avatarUrl, commentDate=$commentDate, signDate=$signDate]"
    }
}
