/*
 * Holds a video list plus event details; SubVideoResponse carries it as content.
 */
package com.zalmebex.ndrcsharebook.model.comment

class SubVideoDetailVo {
    var videos: List<SubVideotVo>? = null
    var id = ""
    var title = ""
    var expertNames = ""
    var eventDate = ""
    var totalPage = ""
    var total = ""
    var isSurvey = ""//0没填   1 已填
    override fun toString(): String {
        // Prints only id, title, expert names, date and the video list.
        return "YuGaoDetailVo [id=" + id + ", title=" + title + ", expertNames=" + expertNames + ", eventDate=" +
                eventDate + ", comments=" + videos + "]"
    }

}
