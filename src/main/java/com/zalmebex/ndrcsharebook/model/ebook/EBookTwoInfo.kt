/*
 * Models one e-book entry as a mutable data class; every constructor parameter has a default, so
 * an instance can be created with no arguments and its properties assigned later.
 */
package com.zalmebex.ndrcsharebook.model.ebook

/**
 * Equality, hashCode and copy cover all 25 properties; only readNum, commentNum and recommendNum
 * are Int, defaulting to 0, while the rest are Strings defaulting to empty.
 */
data class EBookTwoInfo(
        var id: String="",
        var userId: String="",
        var userName: String="",
        var relationBookId: String="",
        var title: String="",
        var officeName: String="",
        var path: String="",
        var img: String="",
        var readNum: Int=0,
        var commentNum: Int=0,
        var recommendNum: Int=0,
        var score: String="",
        var author: String="",
        var createDate: String="",
        var xingNum: String="",
        var topNum: String="",
        var isCollection: String="",
        var isRecommend: String="",
        var writingNum: String="",
        var writingDate: String="",
        var keyWord: String="",
        var type: String="",
        var readUrl: String="",
        var businessType: String="",
        var publicType: String="")
