/*
 * Runs an account activation flow for an MVP screen. Each public method reads values by position
 * from a list, puts them into the request map from Utils.params, logs a summary and passes the map
 * to AccountActivationModel. The model answers through a BaseModel.Callback with a payload, a
 * message and a NetInfo status code. Every callback clears the busy flag, dismisses the progress
 * dialog and sends the status to a matching view method. The isRefresh flag is shared by all
 * requests, so a call made while another is pending does nothing; a call made with no view
 * attached through mViewRef is skipped too.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.AccountActivationModel
import com.zalmebex.ndrcsharebook.mvp.model.AccountActivationModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.AccountActivationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

/**
 * T is bound to AccountActivationView, so the presenter can call every screen method used below on
 * the attached view.
 */
class AccountActivationPresenter<T : AccountActivationView> : BasePresenter<T>() {

    /**
     * Built once in init, and all five requests go through this one model instance.
     */
    private val accountActivationModel: AccountActivationModel

    /**
     * Set to true by judgeRefresh and back to false only inside a callback, so the flag spans the
     * whole round trip of whichever request started it.
     */
    private var isRefresh: Boolean = false

    init {
        accountActivationModel = AccountActivationModelImpl()
    }

    /* Guards against a second request while one is still running */
    private fun judgeRefresh(): Boolean {
        // A test-and-set: if judgeName is still pending when getAuthCode is called, this returns
        // false, and getAuthCode shows no dialog and sends nothing.
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * Expects list[0] to be the entered name as a String; any other type makes the cast throw
     * before the request is sent.
     */
    fun judgeName(list: List<Any>) {
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                // The view is kept in a local val that the callback captures, so the reply reaches
                // the same instance that showed the dialog.
                val view = mViewRef?.get()!!
                view.showDialog()
                val params = Utils.params
                params["name"] = list[0] as String
                val logData = "{\"data\":{\"name\":\"" + list[0] + "\"}}"
                LogUtils.e("---JUDGE_NAME--->>" + logData)
                accountActivationModel.judgeName(params, object : BaseModel.Callback {
                    override fun onResult(any: Any, msg: String, status: Int) {
                        // Cleared before any view method runs, so a view handler can start the
                        // next request right away without being blocked.
                        isRefresh = false
                        view.dismissDialog()
                        when (status) {
                            // On success the payload is cast to ActUserInfo, which judgeSecond
                            // later expects back as list[0].
                            NetInfo.NET_GET_SUCCESS -> view.judgeNameSuccessStatus(any as ActUserInfo)
                            // Unlike the other methods, this failure shows a fixed message with
                            // code 1 instead of the server's msg with code 0.
                            NetInfo.NET_GET_FAIL -> view.getFail("亲,系统内没有您输入的用户信息,请重新输入再试,或者联系管理员处理.", 1)
                            NetInfo.NET_ACTIVATE_ACCOUNT -> view.activationAccount(msg)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_ERROR -> view.showNetError()
                        }
                    }
                })
            }
        }
    }

    /**
     * list[0] must be a non-null phone String, because a cast of null to String throws.
     */
    fun getAuthCode(list: List<Any?>) {
        if (mViewRef?.get() != null) {
            if (judgeRefresh()) {
                val view = mViewRef?.get()!!
                view.showDialog()
                val params = Utils.params
                params["phone"] = list[0] as String
                val logData = "{\"data\":{\"phone\":\"" + list[0] + "\"}}"
                LogUtils.e("---getAuthCode--->>" + logData)
                accountActivationModel.getAuthCode(params, object : BaseModel.Callback {
                    override fun onResult(text: Any, msg: String, status: Int) {
                        isRefresh = false
                        view.dismissDialog()
                        when (status) {
                            // The server message is shown first, then the view is told the code
                            // was sent.
                            NetInfo.NET_GET_SUCCESS -> {
                                view.showSuccess(msg)
                                view.getAuthCodeSuccessStatus()
                            }
                            NetInfo.NET_ACTIVATE_ACCOUNT -> view.activationAccount(msg)
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_GET_FAIL -> view.getFail(msg, 0)
                        }
                    }
                })
            }
        }
    }


    /*二级确认*/
    fun judgeSecond(list: List<Any?>?) {
        // A null list skips the call entirely, before the busy flag is touched.
        if (mViewRef?.get() != null && list != null) {
            if (judgeRefresh()) {
                val view = mViewRef?.get()!!
                view.showDialog()
                // Expects list[0] to be an ActUserInfo and list[1] to list[3] to be Strings, in
                // the order zuoji, isEader, isOffice.
                val userInfo = list[0] as ActUserInfo
                val userId = userInfo.userId?.trim()
                val companyId = userInfo.companyId?.trim()
                val officeId = userInfo.officeId?.trim()
                val levelId = userInfo.levelId?.trim()
                // The positionId parameter is filled from positionName.
                val positionId = userInfo.positionName?.trim()

                val params = Utils.params
                // Missing fields are sent as empty strings, so a null companyId becomes "" after
                // the trim is skipped.
                params["userId"] = userId ?: ""
                params["companyId"] = companyId ?: ""
                params["officeId"] = officeId ?: ""
                params["level"] = levelId ?: ""
                params["positionId"] = positionId ?: ""
                params["zuoji"] = list[1] as String
                params["isEader"] = list[2] as String
                params["isOffice"] = list[3] as String
                val logData = "{\"data\":{\"userId\":\"" + userId + "\"" + "companyId\":\"" + companyId + "\"" +
                        "officeId\":\"" + officeId + "\"" + "level\":\"" + levelId + "\"" + "positionId\":\"" +
                        positionId + "\"" + "zuoji\":\"" + list[1] + "\"" + "isEader\":\"" + list[2] + "\"" +
                        "isOffice\":\"" + list[3] + "\"" + "}}"
                LogUtils.e("---JUDGE_ACT_SECOND--->>" + logData)
                accountActivationModel.judgeSecond(params, object : BaseModel.Callback {
                    override fun onResult(any: Any, msg: String, status: Int) {
                        isRefresh = false
                        view.dismissDialog()
                        when (status) {
                            // Success here is NET_OPERATION_SUCCESS; a status that matches no
                            // branch only clears the flag and dismisses the dialog.
                            NetInfo.NET_OPERATION_SUCCESS -> view.judgeSecondSuccessStatus()
                            NetInfo.NET_ACTIVATE_ACCOUNT -> view.activationAccount(msg)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_GET_FAIL -> view.getFail(msg, 0)
                        }
                    }
                })
            }
        }
    }

    /**
     * The list order is phone, email, password, yzm, userId, and each entry must be a non-null
     * String for its cast.
     */
    fun threeConfirm(list: List<Any?>?) {
        if (mViewRef?.get() != null && list != null) {
            if (judgeRefresh()) {
                val view = mViewRef?.get()!!
                view.showDialog()
                val params = Utils.params
                params["phone"] = list[0] as String
                params["email"] = list[1] as String
                params["password"] = list[2] as String
                params["yzm"] = list[3] as String
                params["userId"] = list[4] as String
                // The password is written to the log as *** while the other fields appear as
                // entered.
                val logData = "{\"data\":{\"phone\":\"" + list[0] + "\"" + "email\":\"" + list[1] + "\"" + "password\":\"" + "***" + "\"" +
                        "userId\":\"" + list[4] + "\"" + "yzm\":\"" + list[3] + "\"" + "}}"
                LogUtils.e("---ACT_THREE_CONFIRM--->>" + logData)
                accountActivationModel.threeConfirm(params, object : BaseModel.Callback {
                    override fun onResult(any: Any, msg: String, status: Int) {
                        isRefresh = false
                        view.dismissDialog()
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> view.threeConfirmSuccessStatus()
                            NetInfo.NET_ACTIVATE_ACCOUNT -> view.activationAccount(msg)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_GET_FAIL -> view.getFail(msg, 0)
                        }
                    }
                })
            }
        }
    }


    /**
     * Takes the same five entries as threeConfirm plus the name at index 5, so the list needs at
     * least six entries or indexing throws.
     */
    fun threeConfirm2(list: List<Any>?) {
        if (mViewRef?.get() != null && list != null) {
            if (judgeRefresh()) {
                val view = mViewRef?.get()!!
                view.showDialog()
                val params = Utils.params
                params["name"] = list[5] as String
                params["phone"] = list[0] as String
                params["email"] = list[1] as String
                params["password"] = list[2] as String
                params["yzm"] = list[3] as String
                params["userId"] = list[4] as String
                // This summary masks the password the same way and appends the name at the end.
                val logData = "{\"data\":{\"phone\":\"" + list[0] + "\"" + "email\":\"" + list[1] + "\"" + "password\":\"" + "***" + "\"" +
                        "userId\":\"" + list[4] + "\"" + "yzm\":\"" + list[3] + "\"" + "name=" + list[5] + "}"
                LogUtils.e("---ACT_THREE_CONFIRM--->>" + logData)
                // Sent through threeConfirm2, but a success reports to the same
                // threeConfirmSuccessStatus handler as threeConfirm.
                accountActivationModel.threeConfirm2(params, object : BaseModel.Callback {
                    override fun onResult(any: Any, msg: String, status: Int) {
                        isRefresh = false
                        view.dismissDialog()
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> view.threeConfirmSuccessStatus()
                            NetInfo.NET_ACTIVATE_ACCOUNT -> view.activationAccount(msg)
                            NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                            NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                            NetInfo.NET_ERROR -> view.showNetError()
                            NetInfo.NET_GET_FAIL -> view.getFail(msg, 0)
                        }
                    }
                })
            }
        }
    }
}
