/*
 * Submits a comment with a score for one item. write reads id, content, score and a fileType from
 * params, sends them through BookWriteCommendModelImpl and routes the callback status to the view.
 * An isRefresh flag, set by judgeRefresh and cleared in the callback, drops any write made while
 * one is still pending. A busy dialog covers the request from start to result.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookWriteCommendModel
import com.zalmebex.ndrcsharebook.mvp.model.BookWriteCommendModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookWriteCommendView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class BookWriteCommendPresenter<T : BookWriteCommendView> : BasePresenter<T>() {

    private val bookWriteCommendModel: BookWriteCommendModel = BookWriteCommendModelImpl()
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

    fun write(params: List<Any>?){
        // judgeRefresh runs only after both null checks pass, so a missing view or missing params
        // never leaves the flag set.
        if (mViewRef?.get() == null || params == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BookWriteCommendView
        view.showDialog()
        // This string is only logged. For id "7", content "good" and score "5" it yields
        // {"data":{"id":"7", "content":"good", "score":"5"}}.
        val reqData = "{\"data\":{\"id\":\"${params[0]}\", \"content\":\"${params[1]}\", \"score\":\"${params[2]}\"}}"
        val map = Utils.getParams()
        map["id"] = params[0] as String
        map["content"] = params[1] as String
        map["score"] = params[2] as String
        // params needs four entries: three Strings, then an Int at index 3. The same fileType
        // picks which endpoint string is logged below and is passed on to the model.
        val fileType = params[3] as Int
        LogUtils.e(" ${if (fileType == 1) "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=Add" else "http://sharebook.example:8081/center?m=App&c=BookComment&a=Add"} : $reqData")
        bookWriteCommendModel.write(fileType, map, object : BaseModel.Callback{
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                // Runs for every status, so the dialog closes even when no case below matches.
                view.dismissDialog()
                when(status){
                    // 操作成功
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.writeSuccess()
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
