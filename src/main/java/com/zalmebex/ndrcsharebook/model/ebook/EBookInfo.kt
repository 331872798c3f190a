/*
 * Holds one e-book record as a data class of mutable, mostly nullable strings, with readNum,
 * commentNum, recommendNum and displayType as Int values defaulting to 0. Parcelize generates the
 * Parcelable code, so a record can travel in an Intent or Bundle.
 */
package com.zalmebex.ndrcsharebook.model.ebook

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes the CREATOR, hence the suppressed ParcelCreator lint check; equals and hashCode
 * cover every constructor property, so editing a var changes the hash of a stored record.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class EBookInfo(
    var id: String?,
    /**
     * 用户Id
     */
    var userId: String?,
    /**
     * 用户名称
     */
    var userName: String?,
    /**
     * 关联Id
     */
    var relationBookId: String?,
    /**
     * 标题
     */
    var title: String?,
    /**
     * 区县名称
     */
    var officeName: String?,
    /**
     * 所属路径
     */
    var path: String?,
    /**
     * 封面
     */
    var img: String?,
    /**
     * 阅读数
     */
    var readNum: Int = 0,
    /**
     * 评论数
     */
    var commentNum: Int = 0,
    /**
     * 推荐数
     */
    var recommendNum: Int = 0,
    /**
     * 评分
     */
    var score: String?,
    /**
     * 作者
     */
    var author: String?,
    /**
     * 创建时间
     */
    var createDate: String?,
    var xingNum: String?,
    var topNum: String?,
    /**
     * 用户是否收藏
     */
    var isCollection: String?,
    var isRecommend: String?,
    var writingNum: String?,
    var writingDate: String?,
    var keyWord: String?,
    var type: String?,
    /**
     * PDF预览地址
     */
    var readUrl: String?,
    var businessType: String?,
    var publicType: String?,
    var displayType: Int = 0,
    var guihuajieduan: String?,
    var tellDate: String?,
    var bookId: String?,
    /**
     * PDF档案类型
     */
    var sourceType: String?,
    /**
     * 最后阅读页数
     */
    var lastReadPage: String?,

    ) : Parcelable {

}
