/*
 * Drives three requests for a WebHttpView: toggling a news item's collected state, reading that
 * state, and downloading a file. Each is handed to a WebModelImpl with a status-coded callback
 * that is routed to view methods. All three share one isRefresh flag through judgeRefresh, so
 * while any of them is pending the others are ignored, including a collect toggle during a
 * download. The collection requests use the plain loading dialog and clear the flag on every
 * callback. The download uses a progress dialog that receives Float updates.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.news.NewsCollection
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.WebModel
import com.zalmebex.ndrcsharebook.mvp.model.WebModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.WebHttpView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class WebPresenter<T : WebHttpView> : BasePresenter<T>() {

    /**
     * One pending-request flag for all three methods: set by judgeRefresh, cleared in the
     * callbacks.
     */
    private var isRefresh = false

    private val webModel: WebModel = WebModelImpl()

    /**
     * Check-and-set: when isRefresh is false it becomes true and the result is true, so the
     * request proceeds; while it is true the result is false and the caller does nothing, with no
     * dialog or error shown.
     */
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) {
            false
        } else {
            isRefresh = true
            true
        }
    }

    /**
     * 收藏或取消
     */
    fun collectionOrCancel(list: List<Any?>?) {

        // A null list is ignored the same way as a busy presenter. Otherwise the list must hold a
        // String id at index 0 and an Int at index 1, which goes to the model apart from params.
        if (mViewRef?.get() != null && list != null && judgeRefresh()) {
            val callbackView = mViewRef?.get() as WebHttpView

            callbackView.showDialog()

            // Only logged; the id reaches the model through params.
            val jsonData = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["id"] = list[0] as String
            val cid = list[1] as Int

            LogUtils.e("---collectionOrCancel--->>$jsonData")
            webModel.collectionOrCancel(cid, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Cleared before the dialog closes and before dispatch, so a success handler
                    // can start getNewsCollection straight away.
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (status) {
                        // A toggle reports the operation success code and carries no payload; the
                        // view gets only the message and a success notice.
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callbackView.showSuccess(msg)
                            callbackView.collectionOrCancelSuccess()
                        }
                        NetInfo.NET_ERROR -> {
                            callbackView.showNetError()
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.showNetDataError()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            callbackView.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            callbackView.exitLogin()
                        }
                    }
                }
            })

        }

    }

    /**
     * 获取收藏状态
     */
    fun getNewsCollection(list: List<Any?>) {

        if (mViewRef?.get() != null && judgeRefresh()) {
            val callbackView = mViewRef?.get() as WebHttpView

            callbackView.showDialog()

            // A null first element still prints here as text, but the cast on the next line fails
            // for it.
            val jsonData = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["id"] = list[0] as String

            LogUtils.e("---GET_NEWS_COLLECTION--->>$jsonData")
            webModel.getNewsCollection(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            // Fetch success uses the get code and delivers a NewsCollection;
                            // statuses without a branch only reset the flag and close the dialog.
                            callbackView.getNewsCollectionSuccess(any as  NewsCollection)
                        }
                        NetInfo.NET_ERROR -> {
                            callbackView.showNetError()
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.showNetDataError()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            callbackView.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            callbackView.exitLogin()
                        }
                    }

                }
            })

        }

    }

    /**
     * 下载文件
     */
    fun downloadFile(list: List<Any?>) {
        if (mViewRef?.get() != null && judgeRefresh()) {

            val callbackView = mViewRef?.get() as WebHttpView

            // A progress dialog replaces showDialog here, and the call that closes it depends on
            // the outcome below.
            callbackView.showProgressDialog()

            // list[0] is the download URL and list[1] the file name, both Strings.
            val url = list[0] as String
            val bookName = list[1] as String

            LogUtils.e("---downloadFile--->>")
            webModel.downloadFile(url, bookName, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {

                    // Cleared on every callback except the -200 progress updates, so no other
                    // request can start while the download is still running.
                    if (status != NetInfo.NET_DOWNLOADING) isRefresh = false
                    // Only the three download codes have branches; any other status clears the
                    // flag but makes no dialog call.
                    when (status) {
                        // Success finishes the progress dialog and hands over the downloaded File;
                        // failure stops the dialog instead and passes no detail to the view.
                        NetInfo.NET_DOWNLOAD_SUCCESS -> {
                            callbackView.finishProgressDialog()
                            callbackView.downSuccess(any as File)
                        }
                        NetInfo.NET_DOWNLOAD_FAIL -> {
                            callbackView.stopProgressDialog()
                            callbackView.downFail()
                        }
                        NetInfo.NET_DOWNLOADING -> {
                            // The progress payload must be a Float; any other type here throws a
                            // ClassCastException.
                            callbackView.downInProgress(any as Float)
                        }
                    }

                }

            })

        }

    }

}
