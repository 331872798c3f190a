/*
 * Loads the user's own profile and uploads a changed profile image for a UserInfoView. Requests go
 * to a UserInfoModelImpl, and the model's status-coded callback is routed to matching view
 * methods. Both public methods share the isRefresh flag through judgeRefresh, so only one request
 * runs at a time; a call made while another is pending is dropped without any dialog or error.
 * Each request opens a loading dialog, and the callback clears the flag and closes the dialog
 * before it dispatches on the status.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.my.MyUserInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.UserInfoModel
import com.zalmebex.ndrcsharebook.mvp.model.UserInfoModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.UserInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class UserInfoPresenter<T : UserInfoView> : BasePresenter<T>() {

    /**
     * Set while a request is pending and cleared at the start of every model callback; shared by
     * both request methods.
     */
    private var isRefresh = false

    private val userInfoModel: UserInfoModel = UserInfoModelImpl()

    /**
     * Check-and-set guard: when isRefresh is false it sets it and returns true, so the caller goes
     * ahead; a second call before the callback clears the flag returns false and that request is
     * skipped.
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
     * 获取我的信息
     */
    fun getUserInfo() {

        if (mViewRef?.get() != null && judgeRefresh()) {
            // The view is read once and captured by the callback, so results go to this instance
            // rather than to whatever mViewRef holds later.
            val callbackView = mViewRef?.get() as UserInfoView

            callbackView.showDialog()

            val params = Utils.getParams()

            LogUtils.e("---GET_MY_USER_INFO--->>")

            userInfoModel.getUserInfo(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Cleared before anything else so a view that starts a new request from its
                    // result handler is not blocked by the old one.
                    isRefresh = false
                    callbackView.dismissDialog()
                    // Status codes without a branch here only clear the flag and close the dialog;
                    // the view gets no result call.
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            callbackView.getUserInfoSuccess(any as MyUserInfo)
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

    /**
     * 修改个人信息
     */
    fun changeUserInfo(list: MutableList<Any>) {

        if (mViewRef?.get() != null && judgeRefresh()) {
            val callbackView = mViewRef?.get() as UserInfoView

            callbackView.showDialog()

            val params = Utils.getParams()


            // The list must hold a File at index 0; an empty list or another type there throws
            // before the model is called.
            val img = list[0] as File
            LogUtils.e("---UP_USER_INFO--->>")
            LogUtils.e("---img--->>" + img.absolutePath)
            userInfoModel.changeUserInfo(img, params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (status) {
                        // Changes report success with the operation code rather than the fetch
                        // code that getUserInfo checks; here the payload is a String, passed on
                        // after the message is shown.
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callbackView.showSuccess(msg)
                            callbackView.changeUserInfoSuccess(any as String)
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
