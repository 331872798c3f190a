/*
 * Handles the login screen's two requests: checking whether registration is open and logging in
 * with account and password. Both go through judgeRefresh, so while one request is pending the
 * other or a repeat call is dropped until its callback clears isRefresh. Only the login request
 * shows and dismisses the progress dialog.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.LoginModel
import com.zalmebex.ndrcsharebook.mvp.model.LoginModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.LoginView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class LoginPresenter<T : LoginView> : BasePresenter<T>() {

    private val loginModel: LoginModel = LoginModelImpl()
    private var isRefresh = false

    /**
     * 判断是否可以刷新
     *
     * @return true 可以
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 是否开通注册
     *
     * @param data 可为空
     */
    fun getRegisterStatus(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        // No dialog is shown here, so the callback below does not dismiss one.
        val view = mViewRef!!.get()!!
        // params holds only what Utils.getParams supplies; the data argument is never read in this
        // method.
        val params = Utils.getParams()
        LogUtils.e("---getRegisterStatus--->>")
        loginModel.getRegisterStatus(params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, errorType: Int) {
                isRefresh = false
                // Any errorType other than NET_GET_SUCCESS, including network errors, goes to
                // getFail with the second argument 2.
                when (errorType) {
                    NetInfo.NET_GET_SUCCESS -> {
                        view.getRegisterStatusSuccess()
                    }
                    else -> {
                        view.getFail(msg, 2)
                    }
                }
            }
        })
    }

    /**
     * 登录接口
     *
     * @param data 账号，密码
     */
    fun saveMainUserInfo(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        //请求字符串
        val json = "{\"data\":{" +
                "\"account\":\"" + data[0] + "\"," +
                " \"password\":\"" + "******" + "\"" +
                "}}"
        val params = Utils.getParams()
        // data[0] and data[1] must be Strings; the password goes into params, while the logged
        // json shows a fixed mask in its place.
        params["account"] = data[0] as String
        params["password"] = data[1] as String
        LogUtils.e("---USER_LOGIN--->>$json")
        loginModel.saveMainUserInfo(params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, errorType: Int) {
                isRefresh = false
                view.dismissDialog()
                when (errorType) {
                    NetInfo.NET_DATA_ERROR -> {
                        view.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        view.showNetError()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        view.getFail(msg, 0)
                    }
                    // The NET_LOGIN_FAIL_ACTIVATE_ACCOUNT case uses getFail with 1, so the view
                    // can tell it from the ordinary failure sent with 0.
                    NetInfo.NET_LOGIN_FAIL_ACTIVATE_ACCOUNT -> {
                        view.getFail(msg, 1)
                    }
                    // On success the result is cast to User, and showSuccess runs before
                    // saveMainUserInfoSuccess; no branch here handles NET_EXIT_LOGIN or other
                    // codes.
                    NetInfo.NET_LOGIN_SUCCESS -> {
                        view.showSuccess(msg)
                        view.saveMainUserInfoSuccess(result as User)
                    }
                }
            }
        })
    }

}
