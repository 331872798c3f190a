/*
 * Drives the e-book reading screen: counting a read, downloading the book file, cancelling a
 * recommendation and collecting or cancelling. Each method passes a positional argument list to
 * ReadEbookModelImpl and maps the callback status onto ReadEbookView. downloadFile,
 * recommendCancel and collectionOrCancel share one isRefresh flag, so while any of them waits for
 * a result, calls to those three return without doing anything. addReadCount skips that guard and
 * can run alongside them. Each method reads the view once before its request, and the callback
 * reports to that captured instance.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ReadEbookModel
import com.zalmebex.ndrcsharebook.mvp.model.ReadEbookModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ReadEbookView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class ReadEbookPresenter<T : ReadEbookView> : BasePresenter<T>() {

    /**
     * Shared in-flight marker for the three guarded methods. judgeRefresh sets it and their
     * callbacks clear it.
     */
    private var isRefresh = false

    private val readEBookModel: ReadEbookModel

    init {
        readEBookModel = ReadEbookModelImpl()
    }

    /**
     * Returns true and claims the flag only when no guarded request is running.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) return false
        isRefresh = true
        return true
    }

    fun addReadCount(list: List<Any>) {
        // Fire-and-forget: there is no dialog and no guard, so every call sends its own request.
        if (mViewRef?.get() == null) return
        val view = mViewRef?.get() as ReadEbookView

        val data = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val params = Utils.getParams()
        params["id"] = list[0] as String

        LogUtils.e("---READ_ADD_COUNT--->>$data")

        readEBookModel.addReadCount(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // Only a logout status reaches the view; every other result of the read count is
                // ignored.
                if (status == NetInfo.NET_EXIT_LOGIN) {
                    view.exitLogin()
                }
            }
        })
    }

    fun downloadFile(list: List<Any>) {
        // Returns silently when a download, cancel or collection request is already pending.
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ReadEbookView
        view.showProgressDialog()
        // Positional list: [0] bookID String, [1] url String, [2] Int bookName.
        val bookID: String = list[0] as String
        val url: String = list[1] as String
        val bookName: Int = list[2] as Int

        LogUtils.e("---downloadFile--->>")

        readEBookModel.downloadFile(bookID, url, bookName, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // Cleared on every status except each -200 progress update carrying a Float.
                if (status != NetInfo.NET_DOWNLOADING) isRefresh = false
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

    fun recommendCancel(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ReadEbookView
        view.showDialog()
        val params = Utils.getParams()
        // data is built only for logging. params carries list[0] as id, and list[0] must be a
        // String.
        val data = "{\"data\":{\"id\":\"${list[0]}\"}}"
        params["id"] = list[0] as String

        LogUtils.e("---recommendCancel--->>$data")

        readEBookModel.recommendCancel(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // The flag is cleared before the view calls, so the next guarded request can start
                // once any status arrives.
                isRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.recommendCancelSuccess()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        view.getFail(msg)
                    }
                    NetInfo.NET_ERROR -> {
                        view.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        view.showNetDataError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                }
            }
        })
    }

    fun collectionOrCancel(list: List<Any>?) {
        // Unlike the other methods, list may be null here. A null list returns before the flag is
        // claimed.
        if (mViewRef?.get() == null || list == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ReadEbookView
        view.showDialog()

        val data = "{\"data\":{\"id\":\"" + list[0] + "\"}}"
        val params = Utils.getParams()
        params["id"] = list[0] as String
        // list[1] must be an Int. It is passed unchanged to the model as its first argument.
        val collectionType: Int = list[1] as Int

        LogUtils.e("---collectionOrCancel--->>$data")

        readEBookModel.collectionOrCancel(collectionType, params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // The server's msg is shown first, and then the success hook runs.
                        view.showSuccess(msg)
                        view.collectionOrCancelSuccess()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        view.getFail(msg)
                    }
                    NetInfo.NET_ERROR -> {
                        view.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        view.showNetDataError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                }
            }
        })
    }

}
