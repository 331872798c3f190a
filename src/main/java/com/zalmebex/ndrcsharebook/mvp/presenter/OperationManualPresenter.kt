/*
 * Runs one file download at a time for the operation manual screen. downloadFile shows a progress
 * dialog, unpacks the positional argument list and passes the request to OperationManualModelImpl,
 * whose callback then drives the view. The isRefresh flag is claimed through judgeRefresh and
 * cleared by the callback, so repeat calls return silently while a download is running. Progress
 * reports leave the flag set, while success, failure and any other status clear it.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.OperationManualModel
import com.zalmebex.ndrcsharebook.mvp.model.OperationManualModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.OperationManualView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import java.io.File

class OperationManualPresenter<T : OperationManualView> : BasePresenter<T>() {

    private var isRefresh = false

    private val operationManualModel: OperationManualModel

    init {
        operationManualModel = OperationManualModelImpl()
    }

    /**
     * Test-and-set: returns true and claims the flag when idle, and false when a download is
     * already running.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) return false
        isRefresh = true
        return true
    }

    fun downloadFile(list: List<Any>) {
        // The view check comes first, so when there is no view the flag is never claimed and a
        // later call can still start.
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val view = mViewRef?.get() as OperationManualView
        view.showProgressDialog()
        // The list is positional: [0] bookID String, [1] url String, [2] bookName Int. A wrong
        // type or a short list throws.
        val bookID: String = list[0] as String
        val url: String = list[1] as String
        val bookName: Int = list[2] as Int

        LogUtils.e("---downloadFile--->>")

        operationManualModel.downloadFile(bookID, url, bookName, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // Cleared on every status except the -200 progress updates.
                if (status != NetInfo.NET_DOWNLOADING) isRefresh = false
                // Success closes the dialog before handing over the File, and failure stops the
                // dialog; any other status reaches no view method.
                when (status) {
                    NetInfo.NET_DOWNLOAD_SUCCESS -> {
                        view.finishProgressDialog()
                        view.downSuccess(any as File)
                    }
                    NetInfo.NET_DOWNLOADING -> {
                        view.downInProgress(any as Float)
                    }
                    NetInfo.NET_DOWNLOAD_FAIL -> {
                        view.stopProgressDialog()
                        view.downFail()
                    }
                }
            }
        })
    }

}
