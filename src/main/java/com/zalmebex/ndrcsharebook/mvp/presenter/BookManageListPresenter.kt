/*
 * Drives a list screen of book-manage entries. getBooks loads one page and del removes one entry,
 * each packing its arguments into the parameter map from Utils.getParams and handing it to
 * BookManageListModelImpl with a callback. Both calls share one isRefresh flag, so while either
 * request is pending the other, or a repeat of itself, is silently dropped. The callback clears
 * the flag first, then maps the NetInfo status onto the attached view's methods.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookManage
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookManageListModel
import com.zalmebex.ndrcsharebook.mvp.model.BookManageListModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookManageListView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BookManageListPresenter<T : BookManageListView> : BasePresenter<T>() {

    private val bookManageListModel: BookManageListModel = BookManageListModelImpl()
    /**
     * True from the moment a request is sent until its callback runs; set only by judgeRefresh and
     * cleared at the top of each onResult.
     */
    private var isRefresh : Boolean = false

    //防止重复请求：上一次请求返回前不再发起新的请求
    private fun judgeRefresh() : Boolean{
        if (isRefresh){
            return false
        }else{
            isRefresh = true
            return true
        }
    }

    fun getBooks(params: List<Any>?){
        // judgeRefresh is evaluated last, so the short-circuit leaves the flag untouched when
        // there is no view or no params; otherwise a failed precondition would block every later
        // request.
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BookManageListView
        view.refreshStart()
        // reqData only goes to the log; the request itself carries the map. For page "2" it reads
        // {"data":{"page":"2"}}.
        val reqData = "{\"data\":{\"page\":\"${params[0]}\"}}"
        val map = Utils.getParams()
        // params[0] must be a String, or this cast throws before any request is sent.
        map["page"] = params[0] as String
        LogUtils.e("---BOOK_LOCATION_LIST--->>$reqData")
        bookManageListModel.getBooks(map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when(status){
                    // 请求成功
                    NetInfo.NET_GET_SUCCESS -> {
                        val mList = any as MutableList<*>
                        // The success payload must be a list whose first element is an Int and
                        // whose second is the page of BookManage entries.
                        view.getBooksSuccess(mList[0] as Int, mList[1] as List<BookManage>)
                    }

                    // 未登录
                    NetInfo.NET_EXIT_LOGIN ->{
                        view.exitLogin()
                    }

                    else -> {
                        view.refreshStop()
                    }
                }
            }
        })
    }

    fun del(params: List<Any>?){
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BookManageListView
        view.showDialog()
        // params[0] is the uid and params[1] the id; the casts below require both to be Strings.
        val reqData = "{\"data\":{\"uid\":\"${params[0]}\", \"id\":\"${params[1]}\"}}"
        val map = Utils.getParams()
        map["uid"] = params[0] as String
        map["id"] = params[1] as String
        LogUtils.e("---BOOK_LOCATION_DEL--->>$reqData")
        bookManageListModel.del(map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                // The dialog closes for every status; a status not listed below causes no further
                // view call.
                view.dismissDialog()
                when(status){
                    // 操作成功
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.delSuccess()
                    }

                    NetInfo.NET_GET_FAIL ->{
                        view.getFail(msg)
                    }

                    // 未登录
                    NetInfo.NET_EXIT_LOGIN ->{
                        view.exitLogin()
                    }

                    NetInfo.NET_ERROR ->{
                        view.showNetError()
                    }

                    NetInfo.NET_DATA_ERROR ->{
                        view.showNetDataError()
                    }
                }
            }
        })
    }
}
