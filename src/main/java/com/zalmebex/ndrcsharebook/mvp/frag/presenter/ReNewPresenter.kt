/*
 * Loads pages of comments and sends delete, reply, like, unlike and comment-removal requests for a
 * ReNewView. Each public method unpacks positional values from a List<Any>, copies them into the
 * map from Utils.getParams(), and logs a JSON-like string built from the same values. It then
 * hands the map to ReNewModelImpl with a callback that turns the NetInfo result code into calls on
 * the view. The five write methods share the isRNRefresh flag so that only one is pending at a
 * time, and each shows a dialog that its callback dismisses.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReNewModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReNewModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReNewView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONArray

class ReNewPresenter<T : ReNewView> : BasePresenter<T>() {
    private val reNewModel: ReNewModel = ReNewModelImpl()
    /**
     * Set by judgeRefresh and cleared only at the top of each write callback. While it is true,
     * every guarded method returns at once, so a callback that never arrives leaves them all
     * returning early.
     */
    private var isRNRefresh: Boolean = false//防止重复请求标志

    /**
     * Claims the busy flag: returns true and sets it when it is free, or false while another write
     * is pending. Each caller must clear the flag in its callback.
     */
    private fun judgeRefresh(): Boolean {
        return if (isRNRefresh) {
            false
        } else {
            isRNRefresh = true
            true
        }
    }

    /**
     * Expects list[0] as the type and list[1] as the page, both Strings, or the casts below throw.
     * This method skips the busy flag, so every call starts a new request. A null list or a
     * missing view does nothing.
     */
    fun getComments(list: List<Any>?) {
        val mView = mViewRef?.get()
        if (mView == null || list == null) {
            return
        }
        mView.startRefresh()

        // param is only logged; the request sends hashMap.
        val param = "{\"data\":{\"type\":\"${list[0]}\", \"page\":\"${list[1]}\"}}"
        val hashMap = Utils.getParams()
        hashMap["type"] = list[0] as String
        hashMap["page"] = list[1] as String

        LogUtils.e("---REVIEW_NEW_LIST--->>$param")

        reNewModel?.getComments(hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                // Success delivers a list whose first element is an Int and whose second is a
                // JSONArray. Any code other than logout or success only stops the refresh
                // indicator.
                when (code) {
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_GET_SUCCESS -> {
                        val list: MutableList<*> = t as MutableList<*>
                        mView?.getCommentsSuccess(list[0] as Int, list[1] as JSONArray)
                    }
                    else -> mView?.refreshStop()
                }
            }
        })
    }

    fun remove(list: List<Any>) {
        val mView = mViewRef?.get()
        // Short-circuit order matters: with no view attached, judgeRefresh is not called, so the
        // flag is not claimed.
        if (mView == null || !judgeRefresh())
            return

        mView.showDialog()
        // List layout: [0] id String, [1] list position Int, [2] type Int passed to the model. The
        // position is captured for the success callback.
        val param = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val hashMap = Utils.getParams()
        hashMap["id"] = list[0] as String
        val finalPosition = list[1] as Int
        val finalType = list[2] as Int

        LogUtils.e("---BOOK_DEL_COMMENT--->>$param")

        reNewModel?.remove(finalType, hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                // The flag is cleared and the dialog closed before any branch runs. A code not
                // listed below still unblocks later calls but makes no other view call.
                isRNRefresh = false
                mView.dismissDialog()
                when (code) {
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(message)
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        mView?.removeSuccess(finalPosition)
                    }
                }
            }
        })

    }

    fun comment(list: List<Any>) {
        val mView = mViewRef?.get()
        if (mView == null || !judgeRefresh())
            return

        mView.showDialog()
        val hashMap = Utils.getParams()
        // Layout: [0] type, [1] model selector and [2] position are Ints; [3] id and [4] content
        // are Strings; [5] userId is read only when the type is not 1.
        val finalType = list[0] as Int
        val finalDModel = list[1] as Int
        val finalPosition = list[2] as Int

        // Example: type 1 with a five-element list sends id and content. Type 2 also adds userId
        // from list[5], so its list needs six elements or indexing throws.
        val param = if (finalType == 1) {
            hashMap["id"] = list[3] as String
            hashMap["content"] = list[4] as String
            "{\"data\":{\"id\":\"${list[3]}\", \"content\":\"${list[4]}\"}}"
        } else {
            hashMap["id"] = list[3] as String
            hashMap["userId"] = list[5] as String
            hashMap["content"] = list[4] as String
            "{\"data\":{\"id\":\"${list[3]}\", \"userId\":\"${list[5]}\", \"content\":\"${list[4]}\"}}"
        }

        LogUtils.e("---BOOK_REPLY_COMMENT--->>$param")

        reNewModel?.comment(finalDModel, hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                isRNRefresh = false
                mView.dismissDialog()
                when (code) {
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(message)
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // On success t must be a CommentItem. The type and position captured at
                        // call time are passed back so the view can place it.
                        mView?.commentSuccess(t as CommentItem, finalType, finalPosition)
                    }
                }
            }
        })

    }

    fun good(list: List<Any>) {
        val mView = mViewRef?.get()
        if (mView == null || !judgeRefresh())
            return

        mView.showDialog()
        // Layout: [0] id String, [1] CircleItem, [2] position Int, [3] model selector Int. The
        // item and position are held for the success callback.
        val param = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val hashMap = Utils.getParams()
        hashMap["id"] = list[0] as String
        val finalCircleItem = list[1] as CircleItem
        val finalPosition = list[2] as Int
        val finalDModel = list[3] as Int

        LogUtils.e("---BOOK_LIKE_COMMENT--->>$param")

        reNewModel?.good(finalDModel, hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                isRNRefresh = false
                mView.dismissDialog()
                when (code) {
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(message)
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // The server message is shown first, then the view updates the captured
                        // item at its position.
                        mView?.showSuccess(message)
                        mView?.goodSuccess(finalCircleItem, finalPosition)
                    }
                }
            }
        })

    }

    fun goodCancel(list: List<Any>) {
        val mView = mViewRef?.get()
        if (mView == null || !judgeRefresh())
            return

        mView.showDialog()
        // Same list layout as good; only the model call and the success callback differ.
        val param = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val hashMap = Utils.getParams()
        hashMap["id"] = list[0] as String
        val finalCircleItem = list[1] as CircleItem
        val finalPosition = list[2] as Int
        val finalDModel = list[3] as Int

        LogUtils.e("---BOOK_LIKE_COMMENT_CANCLE--->>$param")

        reNewModel?.goodCancel(finalDModel, hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                isRNRefresh = false
                mView.dismissDialog()
                when (code) {
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(message)
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        mView?.showSuccess(message)
                        mView?.goodCancelSuccess(finalCircleItem, finalPosition)
                    }
                }
            }
        })

    }

    fun removeComment(list: List<Any>) {
        val mView = mViewRef?.get()
        if (mView == null || !judgeRefresh())
            return

        mView.showDialog()
        // Layout: [0] id String, [1] model selector Int. No position is kept, so the success
        // callback takes no arguments.
        val param = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val hashMap = Utils.getParams()
        hashMap["id"] = list[0] as String
        val finalDModel = list[1] as Int

        LogUtils.e("---removeBJ--->>$param")

        reNewModel?.removeComment(finalDModel, hashMap, object : BaseModel.Callback {
            override fun onResult(t: Any, message: String, code: Int) {
                isRNRefresh = false
                mView.dismissDialog()
                when (code) {
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(message)
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> mView?.exitLogin()
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        mView?.showSuccess(message)
                        mView?.removeCommentSuccess()
                    }
                }
            }
        })

    }

}
