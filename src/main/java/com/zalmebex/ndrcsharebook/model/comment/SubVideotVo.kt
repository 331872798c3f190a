/*
 * Mutable record for one video entry with its reply text, author, snapshot, links and duration,
 * all as strings defaulting to empty.
 */
package com.zalmebex.ndrcsharebook.model.comment

class SubVideotVo {
    var id: String? = ""//ID
    var reply: String = ""//回复内容
    var createBy: String = ""//创建人ID
    var snapshotUrl: String = ""//截图
    var createDate: String = ""//评论日期
    var title: String = ""//视频名称
    var downloadOrigUrl: String = ""//下载地址
    var duration: String = ""//视频时长
    var vid: String = ""//视频ID
    var origUrl: String = ""//视频地址

    /**
     * Starts false, so each entry begins collapsed until code sets it.
     */
    var expand: Boolean = false//是否展开

    override fun toString(): String {
        return "SubVideotVo(id=$id, reply='$reply', createBy='$createBy', snapshotUrl='$snapshotUrl', createDate='$createDate', title='$title', downloadOrigUrl='$downloadOrigUrl', duration='$duration', vid='$vid', origUrl='$origUrl', expand=$expand)"
    }


}
