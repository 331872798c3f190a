/*
 * Sends a keyword search through MailSearchModel and reports the outcome to the attached
 * MailSearchView. An isRefresh lock lets only one search run at a time. Calls made while a search
 * is pending, or with no view attached, are dropped with no feedback.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MailSearchModel
import com.zalmebex.ndrcsharebook.mvp.model.MailSearchModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MailSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MailSearchPresenter<T : MailSearchView> : BasePresenter<T>() {

    private var isRefresh = false
    private val mailSearchModel: MailSearchModel = MailSearchModelImpl()
    //请求锁
    private fun judgeRefresh(): Boolean {
        if (isRefresh)return false
        isRefresh = true
        return true
    }

    fun searchList(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()){
            val searchView = mViewRef!!.get()!!
            // Progress is shown with refreshStart rather than a dialog, so the callback has no
            // dialog to dismiss.
            searchView.refreshStart()

            val data = "{\"data\":{\"key\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            // The first element must be a String and is the only value added to the common params.
            params["key"] = list[0] as String

            LogUtils.e("---MAIL_LIST_SEARCH--->>$data")
            mailSearchModel.searchList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    // Every status other than success and logout, including NET_ERROR and
                    // NET_DATA_ERROR, ends in refreshStop(msg). The success and logout branches do
                    // not call refreshStop here.
                    when(status) {
                        NetInfo.NET_GET_SUCCESS->searchView.searchListSuccess(any as MutableList<Any>)
                        NetInfo.NET_EXIT_LOGIN->searchView.exitLogin()
                        else->searchView.refreshStop(msg)
                    }
                }
            })
        }
    }

}
