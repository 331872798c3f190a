/*
 * Loads one page of system messages. getList puts the requested page into the common params and
 * calls SystemMessageModelImpl. On success it passes an Int and the message list to the view.
 * judgeRefresh and isRefresh stop a second page load from starting until the first one's callback
 * has run.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.message.SystemMessage
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.SystemMessageModel
import com.zalmebex.ndrcsharebook.mvp.model.SystemMessageModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.SystemMessageView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class SystemMessagePresenter<T : SystemMessageView> : BasePresenter<T>() {
    private val systemMessageModel: SystemMessageModel = SystemMessageModelImpl()

    private var isRefresh = false

    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        } else {
            isRefresh = true
            return true
        }
    }

    /**
     * list[0] is the page number and must already be a String, for example "1" and not the Int 1,
     * or the cast throws.
     */
    fun getList(list: List<Any>) {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            callbackView.refreshStart()
            val data = "{\"data\":{\"page\":\"" + list[0] + "\"}}"
            val params = Utils.getParams()
            params["page"] = list[0] as String
            LogUtils.e("---GET_SYS_MSGS--->>" + data)
            systemMessageModel.getList(params, object : BaseModel.Callback {
                override fun onResult(result: Any, errorMessage: String, state: Int) {
                    isRefresh = false
                    when (state) {
                        NetInfo.NET_GET_SUCCESS -> {
                            // On success the result is a list with an Int at index 0 and the
                            // List<SystemMessage> at index 1. This bare cast smart-casts result so
                            // the indexing below compiles.
                            result as MutableList<Any>
                            callbackView.getListSuccess(result[0] as Int, result[1] as List<SystemMessage>)
                        }

                        NetInfo.NET_EXIT_LOGIN -> {
                            callbackView.exitLogin()
                        }

                        else -> {
                            // Errors and all other non-logout states only stop the refresh
                            // indicator, with no message to the user.
                            callbackView.refreshStop()
                        }
                    }
                }
            })
        }
    }
}
