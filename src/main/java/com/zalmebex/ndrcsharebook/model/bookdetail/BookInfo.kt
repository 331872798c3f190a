/*
 * Holds one book's detail as mutable fields in a data class. Borrow, comment and recommend counts
 * default to 0, so they can be omitted when it is built.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

/**
 * Every field except the three Int counters is a nullable String, so each reader must handle null.
 */
data class BookInfo(
    var id: String?,
    var relationBook: String?,
    var name: String?,
    var source: String?,
    var img: String?,
    var borrowNum: Int = 0,
    var commentNum: Int = 0,
    var recommendNum: Int = 0,
    var score: String?,
    var author: String?,
    var createDate: String?,
    var status: String?,
    var xingNum: String?,
    var topNum: String?,
    var location: String?,
    var typeid: String?,  // 书籍所属类型
    var typeName: String?, // 对应分类名称
    var isCollect: String?,
    var isRecommend: String?,
    var borrowUser: String?,
    var borrowText: String?,
    var borrowButton: String?,
    var yudingButton: String?,
    var xjnotify: String?,
    var sourceId: String?
)
