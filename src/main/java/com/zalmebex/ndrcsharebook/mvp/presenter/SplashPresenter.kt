/*
 * Performs the splash-screen login. saveMainUserInfo sends the account and password through
 * SplashModelImpl. The view then receives either the User or a failure message with an int flag. A
 * busy flag, set by judgeRefresh and cleared in the callback, drops repeat calls until the model
 * answers.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.SplashModel
import com.zalmebex.ndrcsharebook.mvp.model.SplashModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.SplashView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class SplashPresenter<T : SplashView>() : BasePresenter<T>() {
    private val splashModel: SplashModel = SplashModelImpl()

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
     * list[0] is the account and list[1] the password, both Strings. Unlike the other presenters,
     * no dialog or refresh indicator is shown for this request.
     */
    fun saveMainUserInfo(list: List<Any>) {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            // The password is masked so it never reaches the log
            val data = "{\"data\":{\"account\":\"" + list[0] + "\", \"password\":\"***\"}}"
            val params = Utils.getParams()
            params["account"] = list[0] as String
            params["password"] = list[1] as String
            LogUtils.e("---USER_LOGIN--->>" + data)
            splashModel.saveMainUserInfo(params, object : BaseModel.Callback {
                override fun onResult(result: Any, errorMessage: String, state: Int) {
                    isRefresh = false
                    // Failures reach getFail with a second argument: 0 only for NET_GET_FAIL, and
                    // 1 for an activation failure, a network error or a data error. Any other
                    // state, such as logout, produces no view call.
                    when (state) {
                        NetInfo.NET_LOGIN_SUCCESS -> {
                            callbackView.saveMainUserInfoSuccess(result as User)
                        }

                        NetInfo.NET_LOGIN_FAIL_ACTIVATE_ACCOUNT -> {
                            callbackView.getFail(errorMessage, 1)
                        }

                        NetInfo.NET_GET_FAIL -> {
                            callbackView.getFail(errorMessage, 0)
                        }

                        NetInfo.NET_ERROR -> {
                            callbackView.getFail(errorMessage, 1)
                        }

                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.getFail(errorMessage, 1)
                        }
                    }
                }
            })
        }
    }
}
