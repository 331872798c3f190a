/*
 * Loads book details for a book id and url and hands them, or an error state, to the attached
 * view. getData shows a dialog and sends a parameter map through the model. The callback clears
 * the busy flag, hides the dialog and dispatches on the status code. While a request is pending,
 * further getData calls are ignored.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookCoverInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.BookCoverInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookCoverInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BookCoverInfoPresenter<T:BookCoverInfoView>:BasePresenter<T>() {
    private val bookCoverInfoModel: BookCoverInfoModel = BookCoverInfoModelImpl()
    private var isRefresh = false

    /**
     * Returns true and sets isRefresh on the first call, then returns false, which makes getData a
     * no-op, until the callback clears the flag.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * data[0] is the book id and data[1] the url, and both are cast to String.
     */
    fun getData(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookCoverInfoView
            finalView.showDialog()
            // This string is only logged and never sent.
            val param = "{\"data\":{\"bookid\":\"" + data[0] + "\"" + "url\":\"" + data[1] + "\"}}"
            val params = Utils.getParams()
            params["bookid"] = data[0] as String
            params["url"] = data[1] as String
            LogUtils.e("---BOOK_LOCATION_DETAIL--->>$param")
            bookCoverInfoModel.getData(params, callback = object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        NetInfo.NET_DATA_ERROR -> //服务端繁忙
                            finalView.showNetDataError()
                        NetInfo.NET_ERROR -> // 网络错误
                            finalView.showNetError()
                        NetInfo.NET_GET_FAIL -> // 获取信息VerificationFail
                            finalView.getFail(msg)
                        // Only this branch reads the payload, and it casts it to BookInfo.
                        NetInfo.NET_GET_SUCCESS -> // 获取信息
                            finalView.getDataSuccessStatus(any as BookInfo)
                        NetInfo.NET_EXIT_LOGIN -> //登录过期
                            finalView.exitLogin()
                    }
                }
            })
        }
    }
}
