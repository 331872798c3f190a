/*
 * Mutable detail record with a title, dates and paging values, plus an optional users list of
 * SubCommentVo.
 */
package com.zalmebex.ndrcsharebook.model.comment

class SubDetailVo  {
    var id: String = ""
    var title: String = ""
    var expertNames: String = ""
    var eventDate: String = ""
    var isSurvey: String = ""
    var total: String = ""
    var totalPage: String = ""
    var users: List<SubCommentVo>? = null

    /**
     * Omits isSurvey, total and totalPage; prints users under the label comments, showing null
     * when no list is set.
     */
    override fun toString(): String {
        return "YuGaoDetailVo [id=$id, title=$title, expertNames=$expertNames, eventDate=$eventDate, comments=$users]"
    }
}
