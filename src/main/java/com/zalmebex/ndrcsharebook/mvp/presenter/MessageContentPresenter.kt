/*
 * Pages through message content for a user and sends a video-selection request through a message
 * content model. getList and selectVideo share one in-flight flag, so a call made while either
 * request is pending is dropped. getList drives the view's refresh indicator. selectVideo only
 * clears the flag when its callback returns and reports nothing to the view.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.message.MCItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MessageContentModel
import com.zalmebex.ndrcsharebook.mvp.model.MessageContentModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MessageContentView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MessageContentPresenter<T> : BasePresenter<T>() where T : MessageContentView {

    private var isRefresh: Boolean = false
    private val messageContentModel: MessageContentModel = MessageContentModelImpl()

    // Returns false while a request is in flight, otherwise marks one as started
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * Expects list[0] as the page and list[1] as the uid, both Strings. For example, listOf("2",
     * "15") sends page "2" for uid "15". A list shorter than two entries, or an entry that is not
     * a String, throws when it is read.
     */
    fun getList(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) {
            return
        }
        val mView = mViewRef?.get() as MessageContentView
        mView?.refreshStart()
        // This JSON string only feeds the log line below; the request itself is built from the
        // map.
        val infoParams = "{\"data\":{\"uid\":\"${list[1]}\", \"page\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["page"] = list[0] as String
        getParams["uid"] = list[1] as String
        LogUtils.e("---GET_MSGS--->>$infoParams")
        messageContentModel.getList(
            getParams,
            object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    when (status) {
                        NetInfo.NET_EXIT_LOGIN -> {
                            mView?.exitLogin()
                        }
                        NetInfo.NET_GET_SUCCESS -> {
                            // On success the payload is a list holding an Int at index 0 and the
                            // MCItem at index 1. Every status other than success or logout just
                            // stops the refresh indicator.
                            val anyList = any as MutableList<*>
                            mView?.getListSuccess(anyList[0] as Int, anyList[1] as MCItem)
                        }
                        else -> {
                            mView?.refreshStop()
                        }
                    }
                }
            })
    }

    fun selectVideo(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) {
            return
        }
        val infoParams = "{\"data\":{\"linkId\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["linkId"] = list[0] as String
        LogUtils.e("---SELECT_VIDEO--->>$infoParams")
        messageContentModel.selectVideo(
            getParams,
            object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                }
            })
    }
}
