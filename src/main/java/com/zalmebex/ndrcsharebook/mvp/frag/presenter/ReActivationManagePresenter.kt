/*
 * Turns view requests into model calls for activation records and maps each callback status onto a
 * view method. getActivations fetches a page of records, starting the view's refresh before the
 * request; activationAudit submits a review result behind a dialog. Both read the view from
 * mViewRef once, before the request, and the callbacks use that captured reference.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReActivationManageModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.ReActivationManageModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReActivationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONArray

/**
 * Explain: 审核激活管理表--->>>Presenter
 */
class ReActivationManagePresenter<T : ReActivationView> : BasePresenter<T>() {

    private val activationManage: ReActivationManageModel = ReActivationManageModelImpl()

    /**
     * 接口1-获取激活记录信息接口
     */
    fun getActivations(obj: List<Any>?) {
        // Returns silently with no view or no arguments; otherwise obj must hold isPass at index 0
        // and page at index 1, both Strings, or the casts throw.
        if (mViewRef?.get() == null || obj == null) {
            return
        }
        val view = mViewRef?.get() as ReActivationView
        view.startRefresh()
        val params = Utils.getParams()
        params["isPass"] = obj[0] as String
        params["page"] = obj[1] as String
        LogUtils.e("---ACTIVATION_MANAGE_LIST--->>" + "{\"data\":{\"isPass\":\"${obj[0]}\", \"page\":\"${obj[1]}\"}}")
        // Statuses other than expired login and success only stop the refresh, so the view shows
        // no message for them.
        activationManage.getActivations(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                when (status) {
                    NetInfo.NET_EXIT_LOGIN -> {     //登陆过期，需要重新登录

                        view.exitLogin()
                    }
                    NetInfo.NET_GET_SUCCESS -> {     //获取数据成功

                        // Expects a list whose element 0 is an Int and element 1 a JSONArray; any
                        // other shape throws inside the callback.
                        val listAny = any as MutableList<Any?>
                        view.getActivationListSuccess(listAny[0] as Int, listAny[1] as JSONArray)
                    }
                    else -> view.refreshStop()
                }
            }
        })

    }

    /**
     * 接口2-激活审核接口
     */
    fun activationAudit(list: List<Any>) {
        // Has no guard like getActivations; list must hold checkId at index 0 and isPass at index
        // 1, both Strings.
        val view = mViewRef?.get() as ReActivationView
        view.showDialog()
        val params = Utils.getParams()
        params["checkId"] = list[0] as String
        params["isPass"] = list[1] as String
        LogUtils.e("---ACTIVATION_AUDIT--->>" + "{\"data\":{\"checkId\":\"${list[0]}\", \"isPass\":\"${list[1]}\"}}")
        activationManage.activationAudit(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // Runs before the status switch, so the dialog closes on every outcome, including
                // statuses with no branch below.
                view.dismissDialog()

                when (status) {
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_EXIT_LOGIN -> {     //登陆过期，需要重新登录

                        view.exitLogin()
                    }
                    NetInfo.NET_OPERATION_SUCCESS -> {     //获取数据成功

                        view.activationAuditSuccess()
                    }
                }
            }
        })
    }


}
