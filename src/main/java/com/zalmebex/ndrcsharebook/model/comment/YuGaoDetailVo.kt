/*
 * Holds a page of comments plus event details; YuGaoResponse carries it as content.
 */
package com.zalmebex.ndrcsharebook.model.comment

//评论详情
class YuGaoDetailVo {
    var comments: List<YuGaoCommentVo>? = null
    var id = ""
    var title = ""
    var expertNames = ""

    var eventDate = ""

    var totalPage = ""
    var fill = "" //是否调查问卷 0没填   1 已填
    override fun toString(): String {
        // Omits totalPage and fill from the printed text.
        return "YuGaoDetailVo [id=" + id + ", title=" + title + ", expertNames=" + expertNames + ", eventDate=" +
                eventDate + ", comments=" + comments + "]"
    }


}
