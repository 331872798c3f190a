package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookManageInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.BookManageInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookManageInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

/**
 * getData and continueAdd share one busy flag. A call to either while the other is pending is
 * ignored, not retried.
 */
class BookManageInfoPresenter<T:BookManageInfoView>:BasePresenter<T>() {
    private val bookManageInfoModel: BookManageInfoModel = BookManageInfoModelImpl()
    private var isRefresh = false

    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * data holds bookid then url, both Strings. Null data or a detached view returns before the
     * flag is set, so nothing stays blocked.
     */
    fun getData(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookManageInfoView
            finalView.showDialog()
            // This string is only logged. The params map is what is sent.
            val param = "{\"data\":{\"bookid\":\"" + data[0] + "\"" + "url\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            params["bookid"] = data[0] as String
            params["url"] = data[1] as String
            LogUtils.e("---BOOK_LOCATION_DETAIL--->>$param")
            bookManageInfoModel.getData(params, callback = object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Reset for any status, including ones not handled below, which just close the
                    // dialog.
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        -110 -> //服务端繁忙
                            finalView.showNetDataError()
                        -111 -> // 网络错误
                            finalView.showNetError()
                        -112 -> // 获取信息VerificationFail
                            finalView.getFail(msg)
                        1003 -> // 获取信息
                            finalView.getDataSuccess(any as BookInfo)
                        2 -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }

    /**
     * Takes the same bookid/url list as getData but calls continueAdd on the model.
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
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        -110 -> //服务端繁忙
                            finalView.showNetDataError()
                        -111 -> // 网络错误
                            finalView.showNetError()
                        -112 -> // 继续添加VerificationFail
                            finalView.getFail(msg)
                        // The server message is shown before continueAddSuccess runs, so the view
                        // receives msg first.
                        1013 -> { // 继续添加
                            finalView.showSuccess(msg)
                            finalView.continueAddSuccess()
                        }
                        2 -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }
}
