/*
 * Declares what a paper book detail screen must implement. Its data arrives in three parts: the
 * top section as a bookdetail BookInfo, the middle as a total plus an untyped Any, and similar
 * books as a MutableList of MainBook. The middle payload is typed Any, so the implementer must
 * check its runtime type before using it.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.bookdetail.BookInfo
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccess
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * Borrowing callbacks pass a BorrowBookType list and a BorrowSuccess object. Continuing a loan or
 * cancelling a reservation hands back a fresh BookInfo for the top section. Like and unlike
 * results both pass the changed CircleItem and its list position, and a comment result adds an Int
 * mark, so the screen can update one row in place. removeSuccess gives only a position, and
 * refreshStop pairs an Int mark with a message.
 */
interface BookDetailsView: BaseView {

    /**
     * 获取顶部数据成功
     */
    fun getTopSuccess(bookInfo: BookInfo)

    /**
     * 获取中间数据成功
     */
    fun getMiddleSuccess(total:Int, any:Any)

    /**
     * 获取相似书成功
     */
    fun getBottomSuccess(list:MutableList<MainBook>)

    /**
     * 获取借阅代码成功
     */
    fun getBookTypeListSuccess(list: List<BorrowBookType>)

    /**
     * 借阅成功
     */
    fun borrowBookSuccess(successInfo:BorrowSuccess)

    /**
     * 取消继续借阅或取消预约成功
     */
    fun continueAndReserveBookSuccess(bookInfo: BookInfo)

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
    fun commentSuccess(commentItem:CommentItem,mark:Int,position:Int)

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
