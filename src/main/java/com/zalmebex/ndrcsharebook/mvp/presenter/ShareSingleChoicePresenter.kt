/*
 * Backs a share-recipient screen. Each public method builds a parameter map from Utils.getParams()
 * plus positional entries of its list argument, then hands it to ShareSingleChoiceModelImpl. The
 * model's callback state code is routed to the matching view method. All three requests share one
 * isRefresh flag through judgeRefresh, so while any of them is pending, a call to any other
 * returns without doing anything. Each method reads the view once from mViewRef and returns at
 * once if the view is gone.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ShareSingleChoiceModel
import com.zalmebex.ndrcsharebook.mvp.model.ShareSingleChoiceModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ShareSingleChoiceView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit

class ShareSingleChoicePresenter<T : ShareSingleChoiceView>() : BasePresenter<T>() {
    private val shareSingleChoiceModel: ShareSingleChoiceModel = ShareSingleChoiceModelImpl()

    /**
     * Busy flag shared by getUnitList, getList and shareContent; it is set by judgeRefresh and
     * cleared only at the start of each model callback.
     */
    private var isRefresh = false

    /**
     * Test-and-set guard: when idle it marks the presenter busy and returns true; while a request
     * is in flight it returns false and the caller skips its request.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        } else {
            isRefresh = true
            return true
        }
    }

    /**
     * list[0] must be the office id as a String; an empty list or a non-String entry makes the
     * access or cast below throw.
     */
    fun getUnitList(list: List<Any>) {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            callbackView.showDialog()
            // JSON-shaped text used only in the log line; the request itself is sent through
            // params.
            val data = "{\"data\":{\"officeId\":\"" + list[0] + "\"}}"
            val params = Utils.getParams()
            params["officeId"] = list[0] as String
            LogUtils.e("---GET_MAIL_LIST_UNIT_LIST--->>" + data)
            // On success the result is cast unchecked to List<MailListUnit>. States other than the
            // five listed only dismiss the dialog.
            shareSingleChoiceModel.getUnitList(params, object : BaseModel.Callback {
                override fun onResult(result: Any, msg: String, state: Int) {
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (state) {
                        NetInfo.NET_GET_SUCCESS -> {
                            callbackView.getUnitListSuccess(result as List<MailListUnit>)
                        }

                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.showNetDataError()
                        }

                        NetInfo.NET_ERROR -> {
                            callbackView.showNetError()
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
     * Takes no arguments and adds nothing to the common params. It drives the refresh indicator
     * instead of the progress dialog.
     */
    fun getList() {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            callbackView.refreshStart()
            val params = Utils.getParams()
            LogUtils.e("---GET_SHARE_USER_LIST--->>")
            shareSingleChoiceModel.getList(params, object : BaseModel.Callback {
                override fun onResult(result: Any, msg: String, state: Int) {
                    isRefresh = false
                    // Only success and logout are told apart, and every other state just stops the
                    // refresh indicator without an error message. On success refreshStop is not
                    // called here.
                    when (state) {
                        NetInfo.NET_GET_SUCCESS -> {
                            callbackView.getListSuccess(result as String)
                        }

                        NetInfo.NET_EXIT_LOGIN -> {
                            callbackView.exitLogin()
                        }

                        else -> {
                            callbackView.refreshStop()
                        }
                    }
                }
            })
        }
    }

    /**
     * Expects list = [linkId, userIds, type, message, ShareSendDialog], with the first four as
     * Strings. The dialog is kept so it can be passed back on success. The log text orders the
     * fields linkId, type, message, userIds, unlike the list.
     */
    fun shareContent(list: List<Any>) {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            callbackView.showDialog()
            val data = "{\"data\":{\"linkId\":\"" + list[0] + "\", \"type\":\"" +
                    list[2] + "\", \"message\":\"" +
                    list[3] + "\", \"userIds\":\"" +
                    list[1] + "\"}}"
            val params = Utils.getParams()
            params["linkId"] = list[0] as String
            params["userIds"] = list[1] as String
            params["type"] = list[2] as String
            params["message"] = list[3] as String
            val shareSendDialog = list[4] as ShareSendDialog
            LogUtils.e("---SHARE_CONTENT--->>" + data)
            shareSingleChoiceModel.shareContent(params, object : BaseModel.Callback {
                override fun onResult(result: Any, msg: String, state: Int) {
                    isRefresh = false
                    callbackView.dismissDialog()
                    when (state) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            // On 1013 the message text arrives in msg and is shown as the
                            // success notice.
                            callbackView.showSuccess(msg)
                            // The ShareSendDialog taken from list[4] is handed back only after the
                            // success notice is shown.
                            callbackView.shareContentSuccess(shareSendDialog)
                        }

                        NetInfo.NET_DATA_ERROR -> {
                            callbackView.showNetDataError()
                        }

                        NetInfo.NET_ERROR -> {
                            callbackView.showNetError()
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
