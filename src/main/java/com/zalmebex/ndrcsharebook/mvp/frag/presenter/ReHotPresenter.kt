/*
 * Presenter that turns positional argument lists from a ReHotView into request parameters, calls
 * ReHotModel, and sends each result code back to the view. Each action runs the same way: it
 * checks that the view is still alive, shows a dialog, fills the map from Utils.getParams(), logs
 * a JSON-like string, and calls the model with a callback that picks the view method for the code.
 * The five mutating actions share the isRHRefresh busy flag, so only one of them can wait on the
 * model at a time. getComments does not check or set that flag.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReHotModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReHotModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReHotView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONArray

/**
 * T is bounded by ReHotView so the presenter can call the view's methods through mViewRef from
 * BasePresenter.
 */
class ReHotPresenter<T : ReHotView> : BasePresenter<T>() {

    /**
     * Created once per presenter, and every request in this class goes through it.
     */
    private val reHotModel: ReHotModel = ReHotModelImpl()

    /**
     * Set by judgeRefresh and cleared as the first step of each mutating callback, so it stays
     * true while a request is pending.
     */
    private var isRHRefresh: Boolean = false

    /**
     * 防止重复点击操作
     */
    private fun judgeRefresh(): Boolean {
        // Test-and-set. The first call returns true and sets the flag, and a second call before a
        // callback clears it returns false, so that action is dropped.
        return if (isRHRefresh) {
            false
        } else {
            isRHRefresh = true
            true
        }
    }

    /**
     * 获取评论列表
     */
    fun getComments(data: MutableList<Any>?) {
        // data is [type String, page String]. Nothing happens if data is null or the view has been
        // released.
        if (mViewRef?.get() != null && data != null) {
            val view = mViewRef!!.get()!!
            view.startRefresh()

            // Used only for the log line. Values are joined as raw strings with no JSON escaping,
            // so a quote in a value makes the log text malformed.
            val logData = "{\"data\":{\"type\":\"" + data[0] + "\", \"page\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            // A non-String element throws ClassCastException here, before any request is sent.
            params["type"] = data[0] as String
            params["page"] = data[1] as String
            LogUtils.e("---REVIEW_HOT_LIST--->>$logData")
            reHotModel.getComments(params, object : BaseModel.Callback {
                override fun onResult(obj: Any, message: String, code: Int) {
                    // Any code other than success or exit-login ends the refresh indicator, but
                    // the exit-login branch leaves refreshStop to the view.
                    when (code) {
                        NetInfo.NET_GET_SUCCESS -> {
                            // For code 1003 the payload is a two-element list: [Int total,
                            // JSONArray of comments].
                            val mList = obj as MutableList<*>
                            val total = mList[0] as Int
                            val array = mList[1] as JSONArray
                            view.getCommentsSuccess(total, array)
                        }
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        else -> {
                            view.refreshStop()
                        }
                    }
                }
            })
        }
    }

    /**
     * 删除评论
     */
    fun remove(data: MutableList<Any>) {
        // data is [id String, position Int, type Int], where position is only handed back to the
        // view on success.
        if (mViewRef?.get() != null) {
            // When busy, the call returns silently without showing a dialog.
            if (judgeRefresh()) {
                // The view is held as a strong local, and the callback uses this instance instead
                // of reading mViewRef again.
                val view = mViewRef!!.get()!!
                view.showDialog()

                val logData = "{\"data\":{\"id\":\"" + data[0] + "\"}}"
                val params = Utils.getParams()
                params["id"] = data[0] as String
                val position = data[1] as Int
                val type = data[2] as Int
                LogUtils.e("---BOOK_DEL_COMMENT--->>$logData")
                reHotModel.remove(type, params, object : BaseModel.Callback {
                    override fun onResult(obj: Any, message: String, code: Int) {
                        // Cleared before anything else for every code, so a failure does not block
                        // the next action.
                        isRHRefresh = false
                        view.dismissDialog()
                        // There is no else branch, so a code outside these five only dismisses the
                        // dialog.
                        when (code) {
                            NetInfo.NET_OPERATION_SUCCESS -> view.removeSuccess(position)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_GET_FAIL -> view.getFail(message)
                        }
                    }
                })
            }
        }
    }

    /**
     * 评论回复
     */
    fun comment(data: MutableList<Any>) {
        // data is [payType Int, type Int, position Int, id String, content String, userId String],
        // and userId is read only when payType is not 1.
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                val view = mViewRef!!.get()!!
                view.showDialog()

                val params = Utils.getParams()
                var logData = ""
                val payType = data[0] as Int
                val type = data[1] as Int
                val position = data[2] as Int
                // For example, [2, t, 5, "c1", "hi", "u9"] sends id=c1, userId=u9 and content=hi,
                // while payType 1 needs only five elements and sends no userId.
                if (payType == 1) {
                    logData = "{\"data\":{\"id\":\"" + data[3] + "\", \"content\":\"" + data[4] + "\"}}"
                    params["id"] = data[3] as String
                    params["content"] = data[4] as String
                } else {
                    logData = "{\"data\":{\"id\":\"" + data[3] + "\", \"userId\":\"" + data[5] + "\", \"content\":\"" + data[4] + "\"}}"
                    params["id"] = data[3] as String
                    params["userId"] = data[5] as String
                    params["content"] = data[4] as String
                }
                LogUtils.e("---BOOK_REPLY_COMMENT--->>$logData")
                reHotModel.comment(type, params, object : BaseModel.Callback {
                    override fun onResult(obj: Any, message: String, code: Int) {
                        isRHRefresh = false
                        view.dismissDialog()
                        when (code) {
                            // On success the model's obj must be a CommentItem. payType and
                            // position go back so the view can place the new reply.
                            NetInfo.NET_OPERATION_SUCCESS -> view.commentSuccess(obj as CommentItem, payType, position)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_GET_FAIL -> view.getFail(message)
                        }
                    }
                })
            }
        }
    }

    /**
     * 点赞
     */
    fun good(data: MutableList<Any>) {
        // data is [id String, CircleItem, position Int, type Int]. Only the id is sent, and the
        // item and position are returned to the view.
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                val view = mViewRef!!.get()!!
                view.showDialog()

                val logData = "{\"data\":{\"id\":\"" + data[0] + "\"}}"
                val params = Utils.getParams()
                params["id"] = data[0] as String
                val item = data[1] as CircleItem
                val position = data[2] as Int
                val type = data[3] as Int
                LogUtils.e("---BOOK_LIKE_COMMENT--->>$logData")
                reHotModel.good(type, params, object : BaseModel.Callback {
                    override fun onResult(obj: Any, message: String, code: Int) {
                        isRHRefresh = false
                        view.dismissDialog()
                        when (code) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                // The server message is shown before the view updates the liked
                                // item.
                                view.showSuccess(message)
                                view.goodSuccess(item, position)
                            }
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_GET_FAIL -> view.getFail(message)
                        }
                    }
                })
            }
        }
    }

    /**
     * 取消点赞
     */
    fun goodCancel(data: MutableList<Any>) {
        // Same argument layout as good, with the model's cancel call and goodCancelSuccess on
        // success.
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                val view = mViewRef!!.get()!!
                view.showDialog()

                val logData = "{\"data\":{\"id\":\"" + data[0] + "\"}}"
                val params = Utils.getParams()
                params["id"] = data[0] as String
                val item = data[1] as CircleItem
                val position = data[2] as Int
                val type = data[3] as Int
                LogUtils.e("---BOOK_LIKE_COMMENT_CANCLE--->>$logData")
                reHotModel.goodCancel(type, params, object : BaseModel.Callback {
                    override fun onResult(obj: Any, message: String, code: Int) {
                        isRHRefresh = false
                        view.dismissDialog()
                        when (code) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                view.showSuccess(message)
                                view.goodCancelSuccess(item, position)
                            }
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_GET_FAIL -> view.getFail(message)
                        }
                    }
                })
            }
        }
    }

    /**
     * 删除评论
     */
    fun removeComment(data: MutableList<Any>) {
        // data is [id String, type Int]. No position is carried, so removeCommentSuccess gets no
        // index.
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                val view = mViewRef!!.get()!!
                view.showDialog()

                val logData = "{\"data\":{\"id\":\"" + data[0] + "\"}}"
                val params = Utils.getParams()
                params["id"] = data[0] as String
                val type = data[1] as Int
                LogUtils.e("---removeBJ--->>$logData")
                reHotModel.removeComment(type, params, object : BaseModel.Callback {
                    override fun onResult(obj: Any, message: String, code: Int) {
                        isRHRefresh = false
                        view.dismissDialog()
                        when (code) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                view.showSuccess(message)
                                view.removeCommentSuccess()
                            }
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_GET_FAIL -> view.getFail(message)
                        }
                    }
                })
            }
        }
    }
}
