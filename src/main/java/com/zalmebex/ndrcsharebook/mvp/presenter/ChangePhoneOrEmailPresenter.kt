/*
 * Handles the first step of changing the phone number or email: it sends the current password to
 * ChangePhoneOrEmailModel for verification and reports the outcome to ChangePhoneOrEmailView. A
 * busy flag claimed through judgeRefresh and released in the callback drops repeated taps while
 * the check is pending.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChangePhoneOrEmailModel
import com.zalmebex.ndrcsharebook.mvp.model.ChangePhoneOrEmailModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChangePhoneOrEmailView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ChangePhoneOrEmailPresenter<T : ChangePhoneOrEmailView> : BasePresenter<T>() {
    private var isRefresh = false

    private val changePhoneOrEmailModel: ChangePhoneOrEmailModel = ChangePhoneOrEmailModelImpl()

    /**
     * Returns true and sets the busy flag only when idle; a call made while a check is outstanding
     * gets false and confirmPassword then does nothing.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 修改电话或者邮箱第一步确定
     * @param list
     */
    fun confirmPassword(list: List<Any>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChangePhoneOrEmailView
            view.showDialog()
            val params: HashMap<String, String> = Utils.getParams()
            // 日志中不输出密码明文
            val param = "{\"data\":{\"password\":\"***\"}}"
            // Only index 0 is read, and it must be a String holding the password.
            params["password"] = list[0] as String
            LogUtils.e("---VERIFICATION_UP_PASS--->>$param")
            changePhoneOrEmailModel.confirmPassword(params, object : BaseModel.Callback {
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
                        // Here success is signalled by NET_PASSWORD_PASS rather than an operation
                        // or get success code; other unlisted statuses just close the dialog.
                        NetInfo.NET_PASSWORD_PASS -> {
                            view.showSuccess(msg)
                            view.confirmPasswordSuccess()
                        }
                    }
                }
            })
        }
    }
}
