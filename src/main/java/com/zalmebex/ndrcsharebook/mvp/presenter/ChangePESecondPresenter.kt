/*
 * Drives the second step of changing the account's phone number or email, and the request for a
 * verification code, by turning a positional argument list into request parameters for
 * ChangePESecondModel and routing the callback's status code to the view. Both public methods
 * share one busy flag: judgeRefresh claims it before a request goes out and each callback releases
 * it, so a second tap while a request is pending is dropped silently. Each request shows the
 * view's dialog first and dismisses it in the callback, whatever the status.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChangePESecondModel
import com.zalmebex.ndrcsharebook.mvp.model.ChangePESecondModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChangePESecondView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ChangePESecondPresenter<T : ChangePESecondView> : BasePresenter<T>() {
    /**
     * True from the moment a request is sent until its callback runs; shared by confirm and
     * getAuthCode, so neither can start while the other is pending.
     */
    private var isRefresh = false

    private val changePESecondModel: ChangePESecondModel = ChangePESecondModelImpl()

    /**
     * Test-and-set: returns true and marks the presenter busy only when it was idle; returns false
     * and changes nothing when a request is already outstanding.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 修改电话或者邮箱第二步确定
     * @param list
     */
    fun confirm(list: List<Any>?) {
        // With no view or no arguments there is nothing to report to, so the call returns before
        // claiming the busy flag.
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChangePESecondView
            view.showDialog()
            val param: String
            val params: HashMap<String, String> = Utils.getParams()
            // list[0] selects the mode: the Int 1 means phone, anything else means email. For
            // example [1, phone, code] sends phone and yzm, while [2, address] sends only email;
            // the other elements must be Strings or the casts below throw.
            if (list[0] == 1) {
                param = "{\"data\":{\"phone\":\"" + list[1] + "\"yzm\":" + list[2] + "\"}}"
                params["phone"] = list[1] as String
                params["yzm"] = list[2] as String
            } else {
                param = "{\"data\":{\"email\":\"" + list[1] + "\"}}"
                params["email"] = list[1] as String
            }
            LogUtils.e("---change--->>$param")
            changePESecondModel.confirm(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is cleared first so the view can start a new request from any of
                    // the handlers below.
                    isRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> {
                            view.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            view.exitLogin()
                        }
                        // Success for this call is NET_OPERATION_SUCCESS, whereas getAuthCode
                        // waits for NET_GET_SUCCESS; any status not listed only clears the flag
                        // and closes the dialog.
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            view.showSuccess(msg)
                            view.confirmSuccess()
                        }
                    }
                }
            })
        }
    }

    /**
     * 获取验证码
     * @param list
     */
    fun getAuthCode(list: List<Any>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChangePESecondView
            view.showDialog()
            val param = "{\"data\":{\"phone\":\"" + list[0] + "\"}}"
            val params: HashMap<String, String> = Utils.getParams()
            params["phone"] = list[0] as String
            LogUtils.e("---GET_AUTHCODE--->>$param")
            changePESecondModel.getAuthCode(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> {
                            view.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            view.exitLogin()
                        }
                        NetInfo.NET_GET_SUCCESS -> {
                            view.showSuccess(msg)
                            view.getAuthCodeSuccess()
                        }
                    }
                }
            })
        }
    }
}
