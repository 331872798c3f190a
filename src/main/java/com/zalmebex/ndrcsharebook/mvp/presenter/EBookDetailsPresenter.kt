/*
 * Presenter for an e-book details screen: it takes positional argument lists from the view, builds
 * request maps with Utils.getParams, calls EBookDetailsModel, and turns each callback status into
 * a call on the view. The three loaders, getTop, getMiddle and getBottom, fill separate parts of
 * the page and report failure through refreshStop with section index 0, 1 or 2. The action methods
 * (collect, cancel recommendation, delete comment, comment, like, unlike) share the isEDRefresh
 * busy flag through judgeRefresh, so only one action request is in flight at a time. Each action
 * shows a dialog, and its callback clears the flag and closes the dialog whatever status comes
 * back. Each callback uses the view reference read from mViewRef when the request was made.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.EBookDetailsModel
import com.zalmebex.ndrcsharebook.mvp.model.EBookDetailsModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.EBookDetailsView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONObject

/******************************
 * 类用途：电子书借阅详情页Presenter层实现类
 */
class EBookDetailsPresenter<T : EBookDetailsView> : BasePresenter<T>() {
    /**
     * Assigned once in the init block and shared by every request this presenter makes.
     */
    private val eBookDetailsModel: EBookDetailsModel

    /**
     * 是否刷新
     */
    private var isEDRefresh = false
    /**
     * 功能：获取详情数据
     * @param args args[0]-bookId-书籍Id
     */
    fun getTop(args: List<Any>?) {
        // If no view is attached or args is null, nothing happens: no spinner is started and no
        // request is sent.
        val detailsView = mViewRef?.get()
        if (detailsView != null && args != null) {
            detailsView.startRefresh()
            // strParams only feeds the log line below; the request itself carries the params map.
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            // args[0] must be a String; any other type throws ClassCastException before any
            // request is made.
            params["id"] = args[0] as String
            LogUtils.e("---USER_BOOK_DETAIL--->>$strParams")
            eBookDetailsModel.getTop(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    when (status) {
                        // On success the payload is cast to EBookInfo, so the model must deliver
                        // exactly that type for this status.
                        NetInfo.NET_GET_SUCCESS -> {
                            //获取成功
                            detailsView.getTopSuccess(any as EBookInfo)
                        }
                        // Login expiry goes to exitLogin instead of refreshStop, so section 0's
                        // refresh state is left for the view to handle.
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.refreshStop(0, msg)
                        }
                        else -> {
                            //网络连接失败，请检查网络
                            val netErrorMsg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            // Every status other than the three above, including NET_ERROR and
                            // NET_DATA_ERROR, lands here and shows the localized network-check
                            // message against section 0.
                            detailsView.refreshStop(0, netErrorMsg)
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能：获取借阅人数及在借数据
     * @param args args[0]-bookId-书籍Id
     * @param args args[1]-page-页数
     * @param args args[2]-获取数据的标记：1获取借阅人数，2获取借阅记录，其他获取推荐记录
     */
    fun getMiddle(args: List<Any>?) {
        val detailsView = mViewRef?.get()
        if (detailsView != null && args != null) {
            // Unlike getTop, this method does not call startRefresh.
            val strParams = "{\"data\":{\"bookid\":\"" + args[0] + "\", \"page\":\""+ args[1] +"\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            // The page must be passed as a String such as "1"; passing the Int 1 fails this cast.
            params["page"] = args[1] as String
            // The mark must be an Int, and args needs at least three elements, otherwise indexing
            // throws before any request.
            val mark = args[2] as Int
            LogUtils.e("---getMiddle--->>" + strParams + "mark=" + mark)
            // The same mark goes to the model, which chooses the request, and is reused below to
            // choose how the result is cast.
            eBookDetailsModel.getMiddle(mark, params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            //获取成功
                            val objects = any as MutableList<Any>
                            // mark 1 expects a JSONObject, mark 2 a List<BorrowRecord>, and any
                            // other value, for example 3, a List<RecommendRecord>; the list casts
                            // are unchecked, so a wrong element type only surfaces when the view
                            // reads the list.
                            when(mark){
                                1 -> detailsView.getMiddleSuccess(objects[0] as Int, objects[1] as JSONObject)
                                2 -> detailsView.getMiddleSuccess(objects[0] as Int, objects[1] as List<BorrowRecord>)
                                else -> detailsView.getMiddleSuccess(objects[0] as Int, objects[1] as List<RecommendRecord>)
                            }
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.refreshStop(1, msg)
                        }
                        else -> {
                            //网络连接失败，请检查网络
                            val netErrorMsg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            // Section index 1 tells the view that the middle part failed,
                            // separately from the top (0) and bottom (2).
                            detailsView.refreshStop(1, netErrorMsg)
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能获取相关书籍
     * @param args args[0]-bookId-书籍Id
     */
    fun getBottom(args: List<Any>?) {
        val detailsView = mViewRef?.get()
        if (detailsView != null && args != null) {
            // Like getTop, this starts the refresh indicator before the request goes out.
            detailsView.startRefresh()
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            LogUtils.e("---EBOOK_RELEVANT--->>$strParams")
            eBookDetailsModel.getBottom(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            //获取成功
                            detailsView.getBottomSuccess(any as MutableList<MainBook>)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.refreshStop(2, msg)
                        }
                        else -> {
                            //网络连接失败，请检查网络
                            val netErrorMsg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            // Section index 2 marks a failure in the related-books part.
                            detailsView.refreshStop(2, netErrorMsg)
                        }
                    }
                }
            })
        }
    }

    /**
     * Test-and-set guard on isEDRefresh: when idle it sets the flag and returns true; when busy it
     * returns false and the caller silently drops the request. For example, a second quick tap on
     * like gets false until the first request's onResult clears the flag. There is no locking; the
     * check and the set are two separate steps.
     */
    private fun judgeRefresh(): Boolean {
        return if (this.isEDRefresh) {
            false
        } else {
            this.isEDRefresh = true
            true
        }
    }

    /**
     * 功能：收藏或取消收藏
     * @param args args[0]-bookId-书籍Id
     * @param args args[1]-isCollection-是否收藏
     */
    fun collectionOrCancel(args: List<Any>?) {
        val detailsView = mViewRef?.get()
        // judgeRefresh runs only after a view is found and args are given, so a call with no view
        // attached or null args leaves the flag unchanged.
        if (detailsView != null && args != null && judgeRefresh()) {
            // The dialog is shown only after the guard has succeeded, so a dropped repeat call
            // never opens a second dialog.
            detailsView.showDialog()
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            LogUtils.e("---collectionOrCancel--->>$strParams")
            // args[1] must be an Int; it is passed straight to the model, which uses it to decide
            // which request to send.
            val isCollection = args[1] as Int
            eBookDetailsModel.collectionOrCancel(isCollection, params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is cleared and the dialog closed before the status is examined, so
                    // every outcome, even one matched by no branch, frees the presenter for the
                    // next action.
                    isEDRefresh = false
                    detailsView.dismissDialog()
                    // This when has no else branch: a status outside the five listed, such as
                    // NET_GET_SUCCESS, only closes the dialog. Action calls expect
                    // NET_OPERATION_SUCCESS rather than NET_GET_SUCCESS.
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //获取数据成功
                            detailsView.showSuccess(msg)
                            // The server message is shown first, then the view is told to update
                            // its collection state.
                            detailsView.collectionOrCancelSuccess()
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            detailsView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            detailsView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能：取消推荐
     * @param args args[0]-recommendId-推荐Id
     */
    fun recommendCancel(args: List<Any>) {
        // args is non-null by type here, so only the view is checked; an empty list throws at
        // args[0].
        val detailsView = mViewRef?.get()
        if (detailsView != null && judgeRefresh()) {
            detailsView.showDialog()
            val params = Utils.getParams()
            // Used only in the log line below, although it is declared var.
            var strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            params["id"] = args[0] as String
            LogUtils.e("---recommendCancel--->>$strParams")
            eBookDetailsModel.recommendCancel(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isEDRefresh = false
                    // Closed before branching, so the loading dialog never stays open after a
                    // reply.
                    detailsView.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //获取数据成功
                            detailsView.recommendCancelSuccess()
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            detailsView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            detailsView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 删除评论
     * @param args args[0]-commentId -评论Id
     * @param args args[1]-position -删除的位置
     */
    fun remove(args: List<Any>) {
        val commentView = mViewRef?.get()
        if (commentView != null && judgeRefresh()) {
            commentView.showDialog()
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            // position is not sent to the server; the callback captures it and hands it to
            // removeSuccess so the view knows which row to remove.
            val position = args[1] as Int
            LogUtils.e("---EBOOK_DEL_COMMENT--->>$strParams")
            eBookDetailsModel.remove(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Cleared first, as in the other actions, so a failed delete still allows a
                    // retry.
                    isEDRefresh = false
                    commentView.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //删除成功
                            commentView.removeSuccess(position)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            commentView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            commentView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            commentView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            commentView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能：评论
     * @param args args[0]-int-Type-评论类型：1为书籍评论，其他为评论回复
     * @param args args[1]-int-Position-位置
     * @param args args[2]-String-ParentId-父类ID(书籍ID/评论ID)
     * @param args args[3]-String-Content-内容
     * @param args args[4]-String-UserId-用户ID
     */
    fun comment(args: List<Any>) {
        val commentView = mViewRef?.get()
        if (commentView != null && judgeRefresh()) {
            commentView.showDialog()
            val params = Utils.getParams()
            val strParams: String
            // type 1 is a comment on the book itself; any other value is a reply to a comment.
            val type = args[0] as Int
            val position = args[1] as Int
            if (type == 1) {
                // A book comment sends only the parent id and the content, so args needs at least
                // four elements.
                strParams = "{\"data\":{\"id\":\"" + args[2] + "\", \"content\":\"" + args[3] + "\"}}"
                params["id"] = args[2] as String
                params["content"] = args[3] as String
            } else {
                // A reply also sends userId from args[4], so a reply call needs five elements or
                // indexing throws.
                strParams = "{\"data\":{\"id\":\"" + args[2] + "\", \"userId\":\"" + args[4] + "\", \"content\":\"" + args[3] + "\"}}"
                params["id"] = args[2] as String
                params["userId"] = args[4] as String
                params["content"] = args[3] as String
            }
            LogUtils.e("---EBOOK_REPLY_COMMENT--->>$strParams")
            // Both kinds of comment use the same model call; only the contents of the params map
            // differ.
            eBookDetailsModel.comment(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isEDRefresh = false
                    commentView.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //评论成功
                            commentView.commentSuccess(any as CommentItem, type, position)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            commentView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            commentView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            commentView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            commentView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能：赞
     * @param args args[0]-bookId-书籍Id
     * @param args args[1]-item-赞评论信息实体
     * @param args args[2]-position-点赞位置
     */
    fun good(args: List<Any>) {
        val detailsView = mViewRef?.get()
        if (detailsView != null && judgeRefresh()) {
            detailsView.showDialog()
            // Only the id goes to the server; the CircleItem and position stay local for the
            // callback.
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            // args[1] must be a CircleItem, and args[2] below an Int; either wrong type throws
            // before the dialog's request is sent.
            val item = args[1] as CircleItem
            val position = args[2] as Int
            LogUtils.e("---BOOK_LIKE_COMMENT--->>$strParams")
            eBookDetailsModel.good(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isEDRefresh = false
                    detailsView.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //获取数据成功
                            detailsView.showSuccess(msg)
                            // The same item and position captured before the request are returned
                            // to goodSuccess, so the view updates the entry that was tapped.
                            detailsView.goodSuccess(item, position)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            detailsView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            detailsView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 功能：取消赞
     * @param args args[0]-bookId-书籍Id
     * @param args args[1]-item-赞评论信息
     * @param args args[2]-position-取消点赞位置
     */
    fun goodCancel(args: List<Any>) {
        val detailsView = mViewRef?.get()
        if (detailsView != null && judgeRefresh()) {
            detailsView.showDialog()
            val strParams = "{\"data\":{\"id\":\"" + args[0] + "\"}}"
            val params = Utils.getParams()
            params["id"] = args[0] as String
            // Same argument layout as good: id, then the CircleItem, then the Int position.
            val item = args[1] as CircleItem
            val position = args[2] as Int
            LogUtils.e("---BOOK_LIKE_COMMENT_CANCLE--->>$strParams")
            eBookDetailsModel.goodCancel(params, object : Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Releasing the shared flag here also unblocks every other action method,
                    // since all of them test the same isEDRefresh.
                    isEDRefresh = false
                    detailsView.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            //获取数据成功
                            detailsView.showSuccess(msg)
                            // The captured item and position let the view undo the like on the
                            // right entry.
                            detailsView.goodCancelSuccess(item, position)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            //用户登录过期
                            detailsView.exitLogin()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            //登录或上传失败
                            detailsView.getFail(msg)
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            //数据错误
                            detailsView.showNetDataError()
                        }
                        NetInfo.NET_ERROR -> {
                            //网络连接错误
                            detailsView.showNetError()
                        }
                    }
                }
            })
        }
    }

    /**
     * 初始化
     */
    init {
        // The property is declared without an initializer and is set here, so every method can use
        // the model as soon as the presenter is built.
        eBookDetailsModel = EBookDetailsModelImpl()
    }
}
