/*
 * Loads one page of borrowed books. getBooks puts the page into the parameter map, asks
 * BorrowingModelImpl for it and reports the outcome to the view. The isRefresh guard drops calls
 * made while a load is pending, and the callback clears it before dispatching on the status.
 * Progress is shown with refreshStart, and refreshStop is called for the non-success, non-logout
 * statuses.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BorrowingModel
import com.zalmebex.ndrcsharebook.mvp.model.BorrowingModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BorrowingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BorrowingPresenter<T : BorrowingView> : BasePresenter<T>() {

    private val borrowingModel: BorrowingModel = BorrowingModelImpl()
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
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BorrowingView
        view.refreshStart()
        val reqData = "{\"data\":{\"page\":\"${params[0]}\"}}"
        val map = Utils.getParams()
        // params[0] must be a String page value such as "1"; any other type throws here.
        map["page"] = params[0] as String
        LogUtils.e("---BOOK_LOCATION_LIST--->>$reqData")
        borrowingModel.getBooks(map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when(status){
                    // 请求成功
                    NetInfo.NET_GET_SUCCESS -> {
                        val mList = any as MutableList<*>
                        // Expects a two-element list from the model, an Int first and the page of
                        // MainBook entries second; any other shape fails at these casts.
                        view.getBooksSuccess(mList[0] as Int, mList[1] as List<MainBook>)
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
}
