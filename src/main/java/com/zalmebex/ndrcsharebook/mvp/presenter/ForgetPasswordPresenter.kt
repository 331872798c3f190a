/*
 * Drives the forgot-password screen: requesting a verification code, resetting the password either
 * by phone code or by email and landline, and looking up the unit administrator's phone. Each
 * public method checks that the view is still attached, claims the shared isRefresh flag via
 * judgeRefresh, shows the dialog, fills params from positional list elements and calls the
 * matching model method. The callbacks clear the flag, dismiss the dialog and map errorType to
 * view calls, so the three requests share one in-flight slot and a call made while another is
 * pending is dropped.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ForgetPasswordModel
import com.zalmebex.ndrcsharebook.mvp.model.ForgetPasswordModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ForgetPasswordView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ForgetPasswordPresenter<T : ForgetPasswordView> : BasePresenter<T>() {

    private val forgetPasswordModel: ForgetPasswordModel = ForgetPasswordModelImpl()
    /**
     * Shared by getAuthCode, findPass and getManagerPhone; it is set by judgeRefresh and cleared
     * only inside the model callbacks.
     */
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
     * 获取验证码
     *
     * @param data 手机号
     */
    fun getAuthCode(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        // 请求字符串
        val json = "{\"data\":{" +
                "\"phone\":\"" + data[0] + "\"" +
                "}}"
        val params = Utils.getParams()
        // data[0] must be a String; the json text above is used only for logging.
        params["phone"] = data[0] as String
        LogUtils.e("---getAuthCode--->>$json")
        forgetPasswordModel.getAuthCode(params, object : BaseModel.Callback {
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

    /**
     * 找回密码
     *
     * @param data 找回方式，手机号，验证码，密码，邮箱，电话
     */
    fun findPass(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        // 请求字符串
        val json: String
        // data[0] is a Boolean choosing the mode: true means type 1 (phone, code and new password
        // in data[1] to data[3]), false means type 2 (email and landline in data[4] and data[5]);
        // the logged text shows a fixed mask instead of the password.
        if (data[0] as Boolean) {
            json = "{\"data\":{" +
                    "\"type\":\"1\"," +
                    " \"phone\":\"" + data[1] + "\"," +
                    " \"yzm\":\"" + data[2] + "\"," +
                    " \"password\":\"" + "******" + "\"" +
                    "}}"
        } else {
            json = "{\"data\":{" +
                    "\"type\":\"2\"," +
                    " \"email\":\"" + data[4] + "\"," +
                    " \"tel\":\"" + data[5] + "\"" +
                    "}}"
        }
        LogUtils.e("---USER_FORGETPWD--->>$json")
        val params = Utils.getParams()
        // The same Boolean is checked again to fill params; with false, data must have at least
        // six elements because indices 4 and 5 are read, while indices 1 to 3 are not touched.
        if (data[0] as Boolean) {
            params["type"] = 1.toString()
            params["phone"] = data[1] as String
            params["yzm"] = data[2] as String
            params["password"] = data[3] as String
        } else {
            params["type"] = 2.toString()
            params["email"] = data[4] as String
            params["tel"] = data[5] as String
        }
        forgetPasswordModel.findPass(params, object : BaseModel.Callback {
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
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                    // Error type 18 is handled exactly like NET_OPERATION_SUCCESS.
                    18, NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.findPassSuccess()
                    }
                    // A rejected password format reuses getFail with the second argument 1 and a
                    // fixed message instead of the server msg; the message says the password must
                    // be 6 to 16 digits, letters or symbols with at least two kinds.
                    NetInfo.NET_INCORRECT_PASS_FORMAT -> {
                        view.getFail("密码由6-16位数字、字母或符号组成，至少含有2种及以上的字符。", 1)
                    }
                }
            }
        })
    }


    /**
     * 获取单位管理员手机号
     *
     * @param data 邮箱，座机
     */
    fun getManagerPhone(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        // 请求字符串
        val json = "{\"data\":{" +
                "\"email\":\"" + data[0] + "\"" +
                "zuoji\":\"" + data[1] + "\"" +
                "}}"
        // Only params are sent: the email from data[0] and the landline under the key zuoji from
        // data[1], both Strings.
        val params = Utils.getParams()
        params["email"] = data[0] as String
        params["zuoji"] = data[1] as String
        LogUtils.e("---GET_MANAGER_PHONE--->>$json")
        forgetPasswordModel.getManagerPhone(params, object : BaseModel.Callback {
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
                        // Failures here pass 1 as the second getFail argument, whereas the
                        // getAuthCode and findPass failure branches pass 0.
                        view.getFail(msg, 1)
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                    NetInfo.NET_GET_SUCCESS -> {
                        // On success the model result is cast to String and handed to the view as
                        // the phone number.
                        view.getManagerPhoneSuccess(result as String)
                    }
                }
            }
        })
    }

}
