/*
 * Fetches a book's details and posts a continue-add request for it, reporting each result to the
 * attached view. getData and continueAdd take the same [bookid, url] list and build the same
 * parameter map, but they call different model methods and expect different success codes. They
 * share one isRefresh guard, so a second request of either kind made while one is pending is
 * dropped silently. Each callback resets the guard, hides the dialog and then dispatches on the
 * status.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookManageInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.BookManageInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookManageInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BookManageInfoPresenter<T:BookManageInfoView>:BasePresenter<T>() {
    private val bookManageInfoModel: BookManageInfoModel = BookManageInfoModelImpl()
    private var isRefresh = false

    /**
     * The first caller wins: it sets isRefresh and returns true, and other callers get false until
     * a callback clears the flag.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * Success is NET_GET_SUCCESS with a BookInfo payload, and list items 0 and 1 must be Strings.
     */
    fun getData(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookManageInfoView
            finalView.showDialog()
            // This string is used only for the log and has the same shape as the one in
            // continueAdd.
            val param = "{\"data\":{\"bookid\":\"" + data[0] + "\"" + "url\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            params["bookid"] = data[0] as String
            params["url"] = data[1] as String
            LogUtils.e("---BOOK_LOCATION_DETAIL--->>$param")
            bookManageInfoModel.getData(params, callback = object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // This runs for every status before the switch, so an unlisted code still
                    // frees the guard.
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        NetInfo.NET_DATA_ERROR -> //服务端繁忙
                            finalView.showNetDataError()
                        NetInfo.NET_ERROR -> // 网络错误
                            finalView.showNetError()
                        NetInfo.NET_GET_FAIL -> // 获取信息VerificationFail
                            finalView.getFail(msg)
                        NetInfo.NET_GET_SUCCESS -> // 获取信息
                            finalView.getDataSuccess(any as BookInfo)
                        NetInfo.NET_EXIT_LOGIN -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }

    /**
     * This takes the same input as getData, but success is NET_OPERATION_SUCCESS and no payload is
     * read.
     */
    fun continueAdd(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookManageInfoView
            finalView.showDialog()
            val param = "{\"data\":{\"bookid\":\"" + data[0] + "\"" + "url\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            params["bookid"] = data[0] as String
            params["url"] = data[1] as String
            LogUtils.e("---continueAdd--->>$param")
            bookManageInfoModel.continueAdd(params, callback = object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is reset first so that a failed result does not leave later calls
                    // blocked.
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        NetInfo.NET_DATA_ERROR -> //服务端繁忙
                            finalView.showNetDataError()
                        NetInfo.NET_ERROR -> // 网络错误
                            finalView.showNetError()
                        NetInfo.NET_GET_FAIL -> // 继续添加VerificationFail
                            finalView.getFail(msg)
                        // The server message is shown first, and continueAddSuccess runs after it.
                        NetInfo.NET_OPERATION_SUCCESS -> { // 继续添加
                            finalView.showSuccess(msg)
                            finalView.continueAddSuccess()
                        }
                        NetInfo.NET_EXIT_LOGIN -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }
}
