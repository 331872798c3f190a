/*
 * Sends an old and a new password to ChangePasswordModel and maps the callback status onto
 * ChangePasswordView. A busy flag set by judgeRefresh before sending and cleared in the callback
 * keeps one change request in flight; the log line carries masked values while the parameter map
 * carries the real ones.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChangePasswordModel
import com.zalmebex.ndrcsharebook.mvp.model.ChangePasswordModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChangePasswordView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ChangePasswordPresenter<T : ChangePasswordView> : BasePresenter<T>() {
    private var isRefresh = false

    private val changePasswordModel: ChangePasswordModel = ChangePasswordModelImpl()

    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 修改密码
     * @param list
     */
    fun changeUserPassword(list: List<Any>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChangePasswordView
            view.showDialog()
            // 日志中不输出密码明文
            val param = "{\"data\":{\"opwd\":\"***\", \"npwd\":\"***\"}}"
            val params: HashMap<String, String> = Utils.getParams()
            // list must hold the old password at index 0 and the new one at index 1, both as
            // Strings.
            params["opwd"] = list[0] as String
            params["npwd"] = list[1] as String
            LogUtils.e("---USER_CHANGEPWD--->>$param")
            changePasswordModel.changeUserPassword(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // Cleared before dispatch so a failed attempt can be retried from the view
                    // immediately.
                    isRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> {
                            // The second argument of getFail tells the view where the text came
                            // from: 0 here for the server's message, 1 below for the fixed local
                            // rule.
                            view.getFail(msg, 0)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            view.exitLogin()
                        }
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            view.showSuccess(msg)
                            view.changeUserPasswordSuccess()
                        }
                        // A format rejection replaces the server message with a fixed rule: 6 to
                        // 16 digits, letters or symbols using at least two kinds.
                        NetInfo.NET_INCORRECT_PASS_FORMAT -> view.getFail(
                            "密码由6-16位数字、字母或符号组成，至少含有2种及以上的字符。",
                            1
                        )
                    }
                }
            })
        }
    }
}
