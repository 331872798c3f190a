/*
 * Uploads a chosen cover image for a book and reports the outcome to the attached view.
 * uploadCover shows a dialog and passes the file and a parameter map to the model. Its callback
 * clears the busy flag, hides the dialog and maps the status code to one view method. Only one
 * upload runs at a time, and a call made while one is pending is dropped without any feedback.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookCoverChoiceModel
import com.zalmebex.ndrcsharebook.mvp.model.BookCoverChoiceModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookCoverChoiceView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class BookCoverChoicePresenter<T:BookCoverChoiceView>:BasePresenter<T>() {
    private val bookCoverChoiceModel: BookCoverChoiceModel = BookCoverChoiceModelImpl()
    private var isRefresh = false

    /**
     * Works as a test-and-set guard: the first call returns true and marks the presenter busy, and
     * later calls return false until a callback resets isRefresh.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * Expects data as [bookid String, url String, cover File]; a shorter list or wrong element
     * types throw here.
     */
    fun uploadCover(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookCoverChoiceView
            finalView.showDialog()
            // This string is built only for the log line below, and the request itself uses
            // params.
            val param = "{\"data\":{\"bookid\":\"" + data[0] + "\"" + "url\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            params["bookid"] = data[0] as String
            params["url"] = data[1] as String
            val file = data[2] as File
            LogUtils.e("---UPLOAD_COVER--->>$param")
            bookCoverChoiceModel.uploadCover(file, params, callback = object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is reset before the status switch, so any status, even one no
                    // branch matches, frees the guard.
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        NetInfo.NET_DATA_ERROR -> //服务端繁忙
                            finalView.showNetDataError()
                        NetInfo.NET_ERROR -> // 网络错误
                            finalView.showNetError()
                        NetInfo.NET_GET_FAIL -> // 提交信息VerificationFail
                            finalView.getFail(msg)
                        NetInfo.NET_OPERATION_SUCCESS -> // 提交信息
                            finalView.uploadCoverSuccessStatus()
                        NetInfo.NET_EXIT_LOGIN -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }
}
