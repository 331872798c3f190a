/*
 * Loads a list of choices for one id. getList sends the id through BorrowChoiceTypeModelImpl,
 * shows a dialog while it waits, and turns the callback status into a view call. isRefresh, set by
 * judgeRefresh and cleared at the top of the callback, makes a second getList a no-op until the
 * first one returns.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BorrowChoiceTypeModel
import com.zalmebex.ndrcsharebook.mvp.model.BorrowChoiceTypeModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BorrowChoiceTypeView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BorrowChoiceTypePresenter<T : BorrowChoiceTypeView> : BasePresenter<T>() {

    private val borrowChoiceTypeModel: BorrowChoiceTypeModel = BorrowChoiceTypeModelImpl()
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

    fun getList(params: List<Any>?){
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BorrowChoiceTypeView
        view.showDialog()
        // Written only to the log; for id "12" it is {"data":{"id":"12"}}.
        val reqData = "{\"data\":{\"id\":\"${params[0]}\"}}"
        val map = Utils.getParams()
        // params[0] must be a String, or the cast throws.
        map["id"] = params[0] as String

        LogUtils.e("---GET_BORROW_BOOK_TYPE_LIST--->>$reqData")
        borrowChoiceTypeModel.getList(map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                // Dismissed before the status switch, so no status leaves the dialog showing.
                view.dismissDialog()
                when(status){
                    // 请求成功
                    NetInfo.NET_GET_SUCCESS -> {
                        // The payload is handed on as a list. The cast does not check element
                        // types, so the view receives whatever elements the model put in it.
                        view.getListSuccess(any as List<Nothing>)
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
