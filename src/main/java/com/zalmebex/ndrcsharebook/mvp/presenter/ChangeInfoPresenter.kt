/*
 * Updates one profile field per call. change reads a selector and a new value from params, puts
 * the value under the matching key in the parameter map, and sends it through ChangeInfoModelImpl.
 * The same isRefresh guard blocks a second change until the callback clears it. A dialog stays up
 * until the result arrives, and the status then picks the view call.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChangeInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.ChangeInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChangeInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ChangeInfoPresenter<T : ChangeInfoView> : BasePresenter<T>() {

    private val changeInfoModel: ChangeInfoModel = ChangeInfoModelImpl()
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

    fun change(params: List<Any>?){
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as ChangeInfoView
        view.showDialog()
        // Filled in by the matching branch below and used only for the log line.
        var reqData = ""
        val map = Utils.getParams()
        // params[0] is compared as a boxed value, so only an Int 1, 2 or 3 selects a branch; a
        // String "1" matches none.
        when(params[0]){
            1 -> {
                // Selector 1 with value "abc" logs {"data":{"nickname":"abc"}}, and params[1] must
                // be a String for the cast.
                reqData = "{\"data\":{\"nickname\":\"${params[1]}\"}}"
                map["nickname"] = params[1] as String
            }

            2 ->{
                reqData = "{\"data\":{\"sign\":\"${params[1]}\"}}"
                map["sign"] = params[1] as String
            }

            // Selector 3 stores the value under the key zuoji exactly as written.
            3 ->{
                reqData = "{\"data\":{\"zuoji\":\"${params[1]}\"}}"
                map["zuoji"] = params[1] as String
            }
        }

        LogUtils.e("---change--->>$reqData")
        changeInfoModel.change(map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                view.dismissDialog()
                when(status){
                    // 操作成功
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // On success the server's message is shown first, then the view is told
                        // the change is done.
                        view.showSuccess(msg)
                        view.changeSuccess()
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
