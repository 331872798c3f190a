/*
 * Sends a share to chosen units. shareContent packs linkId, userIds, type and message from its
 * list into the Utils.getParams() map and calls ShareUnitChoiceModelImpl. It then maps the
 * callback state to view calls. judgeRefresh sets the isRefresh flag and the callback clears it
 * first thing, so repeat calls are dropped while a send is pending.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ShareUnitChoiceModel
import com.zalmebex.ndrcsharebook.mvp.model.ShareUnitChoiceModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ShareUnitChoiceView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog

class ShareUnitChoicePresenter<T : ShareUnitChoiceView>() : BasePresenter<T>() {
    private val shareUnitChoiceModel: ShareUnitChoiceModel = ShareUnitChoiceModelImpl()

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
     * list must hold linkId, userIds, type and message as Strings in that order, with the
     * ShareSendDialog at index 4; any other type fails its cast.
     */
    fun shareContent(list: List<Any>) {
        val callbackView = mViewRef?.get() ?: return
        if (judgeRefresh()) {
            callbackView.showDialog()
            // Built only for the log; its field order differs from the list order used for params.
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
            shareUnitChoiceModel.shareContent(params, object : BaseModel.Callback {
                override fun onResult(result: Any, msg: String, state: Int) {
                    isRefresh = false
                    callbackView.dismissDialog()
                    // Success here is NET_OPERATION_SUCCESS, not NET_GET_SUCCESS. The server text
                    // in msg is shown, then the dialog goes back to the view. Unlisted states only
                    // dismiss the progress dialog.
                    when (state) {
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callbackView.showSuccess(msg)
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
