/*
 * Turns list-packed arguments from a view into request parameters for a comment model, then maps
 * each callback status back onto view methods. Every action first reads the view through mViewRef
 * and does nothing if it is gone. The five write actions (remove, comment, good, goodCancel,
 * removeComment) share the isRMRefresh flag: judgeRefresh sets it before the request and each
 * callback clears it, so only one of them can be in flight at a time. getComments skips this flag.
 * In every action the built JSON string is only logged; the request itself sends the map returned
 * by Utils.getParams().
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReMyModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReMyModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReMyView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

import org.json.JSONArray

/**
 *      封装数据
 */
class ReMyPresenter<T : ReMyView> : BasePresenter<T>() {
    /**
     * True from a successful judgeRefresh until the matching callback runs; while true, all five
     * write actions return without doing anything.
     */
    private var isRMRefresh: Boolean = false
    private val reMyModel: ReMyModel = ReMyModelImpl()

    /**
     * 判断是否可以刷新当前数据
     * return true 可以刷新
     */
    private fun judgeRefresh(): Boolean {
        if (isRMRefresh) {
            return false
        }
        isRMRefresh = true
        return true
    }

    /**
     * 获取我的评论
     */
    fun getComments(list: List<Any>?) {
        // A null view or null list makes this a no-op, so startRefresh is never called and no
        // request is sent.
        val view = mViewRef?.get()
        if (view != null && list != null) {
            view.startRefresh()
            // Expects list = [type String, page String]; the casts on the next lines throw
            // ClassCastException for other types, and a list shorter than two throws on indexing.
            val json = "{\"data\":{\"type\":\"${list[0]}\", \"page\":\"${list[1]}\"}}"
            val userHashMap = Utils.getParams()
            userHashMap["type"] = list[0] as String
            userHashMap["page"] = list[1] as String
            LogUtils.e("---REVIEW_MY_LIST--->>$json")
            //请求
            reMyModel.getComments(userHashMap, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Only success and exit-login are handled specially; every other status,
                    // failures included, just stops the refresh indicator.
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {//成功
                            // A successful result is expected as [total Int, JSONArray], e.g. [3,
                            // array] becomes getCommentsSuccess(3, array).
                            val result = any as MutableList<*>
                            val total = result[0] as Int
                            view.getCommentsSuccess(total, result[1] as JSONArray)
                        }
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        else -> view.refreshStop()
                    }
                }
            })
        }
    }

    /**
     * 移除评论
     */
    fun remove(list: List<Any>) {
        val view = mViewRef?.get()
        // Because of short-circuiting, judgeRefresh runs only when the view exists, so a missing
        // view never leaves the flag set.
        if (view != null && judgeRefresh()) {
            view.showDialog()
            val json = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            // Expects list = [id String, position Int, type Int].
            params["id"] = list[0] as String
            val position = list[1] as Int
            val type = list[2] as Int
            LogUtils.e("---BOOK_DEL_COMMENT--->>$json")
            reMyModel.remove(type, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is cleared before the view is notified, so a view handler can start
                    // another action at once. A status not listed below only dismisses the dialog.
                    isRMRefresh = false
                    view.dismissDialog()
                    when (status) {
                        // The position read from the list at call time is passed back so the view
                        // knows which row to drop.
                        NetInfo.NET_OPERATION_SUCCESS -> view.removeSuccess(position)
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    }
                }
            })
        }
    }

    /**
     * 评论
     */
    fun comment(list: List<Any>) {
        val view = mViewRef?.get()
        if (view != null && judgeRefresh()) {
            view.showDialog()
            val params = Utils.getParams()
            // Expects list = [mark Int, type Int, position Int, id String, content String], plus
            // userId String at index 5 when mark is not 1.
            val mark = list[0] as Int
            val type = list[1] as Int
            val position = list[2] as Int
            // Assigned in both branches below and used only for the log line.
            val json: String
            // Mark 1 sends only id and content; any other mark also needs userId, and list[5]
            // throws if it is missing.
            if (mark == 1) {
                // With mark 1, list[5] is never read, so a five-element list is enough.
                json = "{\"data\":{\"id\":\"${list[3]}\", \"content\":\"${list[4]}\"}}"
                params["id"] = list[3] as String
                params["content"] = list[4] as String
            } else {
                json = "{\"data\":{\"id\":\"${list[3]}\", \"userId\":\"${list[5]}\", \"content\":\"${list[4]}\"}}"
                params["id"] = list[3] as String
                params["userId"] = list[5] as String
                params["content"] = list[4] as String
            }
            LogUtils.e("---BOOK_REPLY_COMMENT--->>$json")
            reMyModel.comment(type, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRMRefresh = false
                    view.dismissDialog()
                    when (status) {
                        // On success the result is cast to CommentItem, and mark and position from
                        // the request are passed back unchanged.
                        NetInfo.NET_OPERATION_SUCCESS ->
                            view.commentSuccess(any as CommentItem, mark, position)
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    }
                }
            })
        }
    }

    /**
     * 点赞
     */
    fun good(list: List<Any>) {
        val view = mViewRef?.get()
        if (view != null && judgeRefresh()) {
            view.showDialog()
            val json = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["id"] = list[0] as String
            // Expects list = [id String, CircleItem, position Int, type Int]; the item and
            // position are kept so the view can update that row on success.
            val circleItem = list[1] as CircleItem
            val position = list[2] as Int
            val type = list[3] as Int
            LogUtils.e("---BOOK_LIKE_COMMENT--->>$json")
            reMyModel.good(type, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRMRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            // The message is shown first, then the same CircleItem object taken
                            // from the list is handed back with its position.
                            view.showSuccess(msg)
                            view.goodSuccess(circleItem, position)
                        }
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    }
                }
            })
        }
    }

    /**
     * 点赞取消
     */
    fun goodCancel(list: List<Any>) {
        val view = mViewRef?.get()
        if (view != null && judgeRefresh()) {
            view.showDialog()
            val json = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val userHashMap = Utils.getParams()
            // Uses the same list layout as good: [id String, CircleItem, position Int, type Int].
            userHashMap["id"] = list[0] as String
            val circleItem = list[1] as CircleItem
            val position = list[2] as Int
            val type = list[3] as Int
            // Only the log tag and the model call differ from good; the flag handling and status
            // mapping match.
            LogUtils.e("---BOOK_LIKE_COMMENT_CANCLE--->>$json")
            reMyModel.goodCancel(type, userHashMap, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRMRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.showSuccess(msg)
                            // Pairs with goodSuccess in good, receiving the CircleItem and
                            // position captured when the call started.
                            view.goodCancelSuccess(circleItem, position)
                        }

                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    }
                }
            })
        }
    }

    /**
     *
     *移除
     */
    fun removeComment(list: List<Any>) {
        // Unlike remove, no position is read, so the view is not told which row was affected.
        val view = mViewRef?.get()
        if (view != null && judgeRefresh()) {
            view.showDialog()
            val json = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["id"] = list[0] as String
            // Expects list = [id String, type Int].
            val type = list[1] as Int
            LogUtils.e("---removeBJ--->>$json")
            // Type is the first argument here, as in the other calls.
            reMyModel.removeComment(type, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRMRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.showSuccess(msg)
                            // removeCommentSuccess takes no arguments, so the view has to work out
                            // the change on its own.
                            view.removeCommentSuccess()
                        }
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    }
                }
            })
        }
    }


}
