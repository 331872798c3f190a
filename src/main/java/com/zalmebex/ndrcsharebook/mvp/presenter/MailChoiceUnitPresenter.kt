/*
 * Loads the user list of one unit for the mail-list unit picker. getUnitUserList takes the unit as
 * the first list element, sends its id as officeId, and on success hands the returned users back
 * to the view together with the same unit object captured before the request. The isRefresh flag,
 * set by judgeRefresh and cleared in the callback, drops calls made while a request is pending.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MailChoiceUnitModel
import com.zalmebex.ndrcsharebook.mvp.model.MailChoiceUnitModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MailChoiceUnitView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MailChoiceUnitPresenter<T : MailChoiceUnitView> : BasePresenter<T>() {

    private val mailChoiceUnitModel: MailChoiceUnitModel = MailChoiceUnitModelImpl()
    private var isRefresh = false

    /**
     * 判断是否可以刷新
     *
     * @return true 可以
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 单位通讯录
     *
     * @param data 单位
     */
    fun getUnitUserList(data: List<Any>) {
        if (mViewRef == null || mViewRef!!.get() == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        // data[0] must be a MailListUnit; it is kept in a local so the success branch can return
        // it with the users.
        val unit = data[0] as MailListUnit
        // 请求字符串
        val json = "{\"data\":{" +
                "\"officeId\":\"" + unit.id + "\"" +
                "}}"
        val params = Utils.getParams()
        // A null unit id is sent as an empty officeId, while the logged json shows the text null.
        params["officeId"] = unit.id ?: ""
        LogUtils.e("---GET_SHARE_UNIT_USER_LIST--->>$json")
        mailChoiceUnitModel.getUnitUserList(params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, errorType: Int) {
                isRefresh = false
                view.dismissDialog()
                when (errorType) {
                    NetInfo.NET_DATA_ERROR -> {
                        view.showNetDataError()
                    }
                    NetInfo.NET_ERROR -> {
                        view.showNetError()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        view.getFail(msg)
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        view.exitLogin()
                    }
                    NetInfo.NET_GET_SUCCESS -> {
                        // The result is cast unchecked to MutableList<ShareUser>, so element types
                        // are not verified at this point.
                        view.getUnitUserListSuccess(result as MutableList<ShareUser>, unit)
                    }
                }
            }
        })
    }

}
