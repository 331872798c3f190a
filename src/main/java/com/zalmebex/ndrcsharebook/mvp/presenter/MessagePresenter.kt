/*
 * Loads pages of a user's message list through a message model and hands each result to the
 * message view. One in-flight flag blocks a second getList until the model's callback clears it.
 * The view's refresh indicator is started before the request is sent.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.message.MessageListItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MessageModel
import com.zalmebex.ndrcsharebook.mvp.model.MessageModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MessageView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MessagePresenter<T> : BasePresenter<T>() where T : MessageView {

    private var isRefresh: Boolean = false
    private val messageModel: MessageModel = MessageModelImpl()

    // Returns false while a request is in flight, otherwise marks one as started
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * Takes the page from list[0] and the uid from list[1], both as Strings, and builds the JSON
     * string only for logging. Success delivers a list holding an Int and a MessageListItem, which
     * are passed to the view in that order. Any status other than success or logout only stops the
     * refresh indicator.
     */
    fun getList(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) {
            return
        }
        val mView = mViewRef?.get() as MessageView
        mView?.refreshStart()
        val infoParams = "{\"data\":{\"uid\":\"${list[1]}\", \"page\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["page"] = list[0] as String
        getParams["uid"] = list[1] as String
        LogUtils.e("---GET_MSGS--->>$infoParams")
        messageModel.getList(
            getParams,
            object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    when (status) {
                        NetInfo.NET_EXIT_LOGIN -> {
                            mView?.exitLogin()
                        }
                        NetInfo.NET_GET_SUCCESS -> {
                            val anyList = any as MutableList<*>
                            mView?.getListSuccess(anyList[0] as Int, anyList[1] as MessageListItem)
                        }
                        else -> {
                            mView?.refreshStop()
                        }
                    }
                }
            })
    }
}
