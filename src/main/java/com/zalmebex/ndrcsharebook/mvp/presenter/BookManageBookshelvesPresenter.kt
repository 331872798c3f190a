/*
 * Loads a user's bookshelf list and submits a chosen shelf location, passing each result to the
 * attached view. getBookshelvesList and submit share one isRefresh guard, so while either request
 * is pending a call to either method is dropped, with no dialog shown. Each method builds a
 * parameter map from a positional list, logs a JSON-like string and calls the model. In the
 * callback it resets the guard, hides the dialog and turns the status code into one view call. The
 * list call expects NET_GET_SUCCESS, and the submit call expects NET_OPERATION_SUCCESS.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookManageBookshelvesModel
import com.zalmebex.ndrcsharebook.mvp.model.BookManageBookshelvesModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookManageBookshelvesView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves

class BookManageBookshelvesPresenter<T :BookManageBookshelvesView> : BasePresenter<T>() {
    private val bookManageBookshelvesModel: BookManageBookshelvesModel = BookManageBookshelvesModelImpl()
    private var isRefresh = false

    /**
     * The guard is shared by both requests. For example, getBookshelvesList sets the flag, and a
     * submit made before its callback arrives gets false and does nothing.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * data[0] is the user id String, and the book id is always sent empty.
     */
    fun getBookshelvesList(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()){
            val finalView = mViewRef?.get() as BookManageBookshelvesView
            finalView.showDialog()
            // This is log text only; the params map below is what reaches the model.
            val param = "{\"data\":{\"uid\":\"" + data[0] + "\"," + " \"bookid\":\"" + "" + "\"}}"
            val params = Utils.getParams()
            params["uid"] = data[0] as String
            params["bookid"] = ""
            LogUtils.e("---GET_BOOKSHELVES_LIST--->>$param")
             bookManageBookshelvesModel.getBookshelvesList(params, callback = object :BaseModel.Callback{
                 override fun onResult(any: Any, msg: String, status: Int) {
                     // The flag is cleared before dispatch, so unmatched statuses still release
                     // the guard.
                     isRefresh = false
                     finalView.dismissDialog()
                     when (status){
                         NetInfo.NET_DATA_ERROR ->// 服务端繁忙
                             finalView.showNetDataError()
                         NetInfo.NET_ERROR ->// 网络错误
                             finalView.showNetError()
                         NetInfo.NET_GET_FAIL -> finalView.getFail(msg)// 获取书架列表VerificationFail
                         NetInfo.NET_GET_SUCCESS -> //获取书架列表
                             finalView.getBookshelvesListSuccess(any as ArrayList<Bookshelves>)
                         NetInfo.NET_EXIT_LOGIN -> finalView.exitLogin() //登录过期
                     }
                 }

             })
        }
    }

    /**
     * data holds three Strings, sent as locationid, locationrid and locationcid in that order.
     */
    fun submit(data: List<Any>?) {
        if (data == null || mViewRef?.get() == null )
            return
        if (judgeRefresh()) {
            val finalView = mViewRef?.get() as BookManageBookshelvesView
            finalView.showDialog()
            val param = ("{\"data\":{\"locationid\":\"" + data[0] + "\","
                    + " \"locationrid\":\"" + data[1] + "\", \"locationcid\":\"" + data[2] + "\"}}")
            val params = Utils.getParams()
            params["locationid"] = data[0] as String
            params["locationrid"] = data[1] as String
            params["locationcid"] = data[2] as String
            LogUtils.e("---BOOK_LOCATION_CONFIRM--->>$param")
            bookManageBookshelvesModel.submit(params, callback = object :BaseModel.Callback{
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Any status, including ones the switch ignores, frees the guard and closes
                    // the dialog.
                    isRefresh = false
                    finalView.dismissDialog()
                    when (status){
                        NetInfo.NET_DATA_ERROR ->// 服务端繁忙
                            finalView.showNetDataError()
                        NetInfo.NET_ERROR -> finalView.showNetError()// 网络错误
                        NetInfo.NET_GET_FAIL -> finalView.getFail(msg) // 提交信息VerificationFail
                        NetInfo.NET_OPERATION_SUCCESS -> finalView.submitSuccess() //提交信息
                        NetInfo.NET_EXIT_LOGIN -> finalView.exitLogin() //登录过期
                    }
                }

            })
        }
    }

}
