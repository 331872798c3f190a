/*
 * Declares what an ebook detail screen must implement. It follows the paper book detail contract,
 * but the top section arrives as an EBookInfo and there are no borrowing or reservation callbacks.
 * The middle section is still a total plus an untyped Any that the implementer must check before
 * use.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * Like and unlike results pass the changed CircleItem and its position, and a comment result adds
 * an Int mark, so a single row can be updated. removeSuccess passes only a position, and
 * refreshStop pairs a mark with a message.
 */
interface EBookDetailsView: BaseView {

    /**
     * 获取顶部数据成功
     */
    fun getTopSuccess(bookInfo: EBookInfo)

    /**
     * 获取中间数据成功
     */
    fun getMiddleSuccess(total: Int, any: Any)

    /**
     * 获取相似书成功
     */
    fun getBottomSuccess(list: MutableList<MainBook>)

    /**
     * 收藏或取消成功
     */
    fun collectionOrCancelSuccess()

    /**
     * 停止刷新
     */
    fun refreshStop(mark:Int,msg:String)

    /**
     * 评论成功
     */
    fun commentSuccess(commentItem: CommentItem,mark:Int,position:Int)

    /**
     * 请求刷新
     */
    fun startRefresh()

    /**
     * 展示对话框
     */
    fun showDialog()

    /**
     * 隐藏对话框
     */
    fun dismissDialog()

    /**
     * 用户数据错误
     */
    fun showNetDataError()

    /**
     * 网络错误
     */
    fun showNetError()

    /**
     * 提示成功
     */
    fun showSuccess(msg: String)

    /**
     * 提示失败
     */
    fun getFail(msg: String)

    /**
     * 退出登录
     */
    fun exitLogin()

    /**
     * 点赞或取消成功
     */
    fun goodSuccess(circleItem: CircleItem,position:Int)


    /**
     * 点赞或取消成功
     */
    fun goodCancelSuccess(circleItem: CircleItem,position:Int)

    /**
     * 取消代表推荐成功
     */
    fun recommendCancelSuccess()

    /**
     * 移除成功
     */
    fun removeSuccess(position: Int)
}
