/*
 * Requests a list of ActUserInfo records for the attached ActChoiceDataView, filtered by type,
 * name and parentId, and passes the model's result code back to the view. getList checks that a
 * view is attached and takes the isRefresh guard through judgeRefresh. It then starts the view's
 * refresh and hands a parameter map to ActChoiceDataModelImpl. The callback clears isRefresh
 * before it dispatches, so a later getList can run.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ActChoiceDataModel
import com.zalmebex.ndrcsharebook.mvp.model.ActChoiceDataModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ActChoiceDataView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo

class ActChoiceDataPresenter<T : ActChoiceDataView> : BasePresenter<T>() {
    /**
     * True while a request is in flight; judgeRefresh sets it and the model callback clears it.
     */
    private var isRefresh = false

    private val actChoiceDataModel: ActChoiceDataModel = ActChoiceDataModelImpl()
    /**
     * 判断是不是可以请求接口
     * @return true 可以进行 false
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 获取信息
     */
    public fun getList(index: List<Any>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (index == null || !judgeRefresh()) {
            return
        }
        val lifeActivity = mViewRef?.get() as ActChoiceDataView
        lifeActivity.startRefresh()
        // Built only for the log line below; the request itself sends map.
        var sendParams = "{\"data\":{\"type\":\"" + index[0] + "\"" +
                "name\":\"" + index[1] + "\"" +
                "parentId\":\"" + index[2] + "\"}}"
        val map: HashMap<String, String> = Utils.getParams()
        // index must hold at least three Strings, in the order type, name, parentId; a shorter
        // list or a non-String item throws here.
        map["type"] = index[0] as String
        map["name"] = index[1] as String
        map["parentId"] = index[2] as String
        LogUtils.e("---GET_ACT_UNIT_INFO--->>$sendParams")
        actChoiceDataModel.getList(map, object : BaseModel.Callback {

            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> {
                        lifeActivity.getListSuccessStatus(any as List<ActUserInfo>)
                    }

                    NetInfo.NET_EXIT_LOGIN -> {//弹出登录
                        lifeActivity.exitLogin()
                    }
                    else -> {
                        lifeActivity.stopRefresh()
                    }
                }

            }

        })

    }
}
