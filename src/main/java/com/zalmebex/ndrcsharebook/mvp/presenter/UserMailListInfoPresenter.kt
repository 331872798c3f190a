/*
 * Fetches the details of one mail-list user by id for a UserMailListInfoView, forwarding the
 * request to a UserMailListInfoModelImpl and mapping the callback's status code to view methods. A
 * single isRefresh flag is set through judgeRefresh and cleared on every callback, so only one
 * fetch runs at a time; repeat calls while one is pending do nothing.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.UserMailListInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.UserMailListInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.UserMailListInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class UserMailListInfoPresenter<T : UserMailListInfoView> : BasePresenter<T>() {

    private var isRefresh = false

    private val userMailListInfoModel: UserMailListInfoModel = UserMailListInfoModelImpl()

    /**
     * Returns true and sets isRefresh only when no request is pending; otherwise it returns false
     * and leaves the flag set.
     */
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) {
            false
        } else {
            isRefresh = true
            true
        }
    }

    /**
     * 获取数据
     */
    fun getData(list: MutableList<Any>) {

        if (mViewRef?.get() != null && judgeRefresh()) {
            val callbackView = mViewRef?.get() as UserMailListInfoView

            callbackView.showDialog()

            // Built only for the log line below; the request itself carries the id through params.
            val jsonData = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            // list[0] must be a String id; an empty list or another type there throws before the
            // request starts.
            params["id"] = list[0] as String

            LogUtils.e("---MAIL_LIST_USER_INFO--->>$jsonData")
            userMailListInfoModel.getData(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Cleared first so the view can start a new fetch from inside its result
                    // handler; status codes without a branch only clear the flag and close the
                    // dialog.
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            callbackView.getDataSuccess(any as MailListUser)
                        }
                        NetInfo.NET_ERROR -> {
                            callbackView.showNetError()
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.showNetDataError()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            callbackView.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            callbackView.exitLogin()
                        }
                    }
                }
            })

        }

    }

}
