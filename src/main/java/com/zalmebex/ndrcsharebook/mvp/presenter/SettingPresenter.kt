/*
 * Sends the push setting request for a SettingView. setJPush takes no arguments: it shows a dialog
 * and passes the base parameters from Utils.getParams() to SettingModel. In the callback it clears
 * isRefresh, dismisses the dialog and maps the state to a view method. Because of isRefresh, only
 * one request runs until onResult returns.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.SettingModel
import com.zalmebex.ndrcsharebook.mvp.model.SettingModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.SettingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class SettingPresenter<T : SettingView> : BasePresenter<T>() {
    private val settingModel: SettingModel = SettingModelImpl()

    /** 判断是否正在刷新  */
    private var isRefresh: Boolean = false

    /**
     * Returns false while a request is pending; otherwise it claims the flag and returns true.
     */
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /** 设置推送  */
    fun setJPush() {
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val settingView = mViewRef?.get() as SettingView
        settingView.showDialog()

        val paramsSQL = Utils.getParams()
        LogUtils.e("---SET_JPUSH--->>")
        settingModel.setJPush(paramsSQL, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                settingView.dismissDialog()
                // Success calls setJPushSuccess and the login-exit state calls exitToLogin. Each
                // error state shows its matching message, and getFail receives the callback's msg.
                when (state) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        settingView.setJPushSuccess()
                    }
                    NetInfo.NET_EXIT_LOGIN -> settingView.exitToLogin()
                    NetInfo.NET_ERROR -> settingView.showNetError()
                    NetInfo.NET_DATA_ERROR -> settingView.showNetDataError()
                    NetInfo.NET_GET_FAIL -> settingView.getFail(msg)
                }
            }
        })
    }
}
