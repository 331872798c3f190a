/*
 * Submits a user's proposal text through ProposalModelImpl and reports the outcome to a
 * ProposalView. submitProposal shows a dialog and uses the isRefresh flag to block overlapping
 * submissions. The model's callback then clears that flag, closes the dialog and maps the status
 * to a single view method.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ProposalModel
import com.zalmebex.ndrcsharebook.mvp.model.ProposalModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ProposalView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ProposalPresenter<T : ProposalView> : BasePresenter<T>() {

    private var isRefresh = false

    private val proposalModel: ProposalModel

    init {
        proposalModel = ProposalModelImpl()
    }

    private fun judgeRefresh(): Boolean {
        if (isRefresh) return false
        isRefresh = true
        return true
    }

    fun submitProposal(list: List<Any>) {
        // Short-circuit order: when there is no view, judgeRefresh is never reached and the flag
        // stays free.
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ProposalView

        view.showDialog()

        // data only feeds the log line below. The request itself carries params, which gets
        // list[0] as content, and list[0] must be a String.
        val data = "{\"data\":{\"content\":\"${list[0]}\"}}"
        val params = Utils.getParams()
        params["content"] = list[0] as String

        LogUtils.e("---USER_PROPOSAL--->>$data")

        proposalModel.submitProposal(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // The flag is cleared before any view call, so a new submission can start as soon
                // as any result arrives. Unlisted statuses only clear the flag and dismiss the
                // dialog.
                isRefresh = false

                view.dismissDialog()

                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.submitProposalSuccess()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        view.getFail(msg)
                    }
                    NetInfo.NET_ERROR -> {
                        view.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        view.showNetDataError()
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                }
            }
        })
    }

}
