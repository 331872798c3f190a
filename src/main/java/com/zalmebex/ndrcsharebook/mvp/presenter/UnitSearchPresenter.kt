/*
 * Runs the unit search screen's requests. getList reads the page, open flag and search key from a
 * positional list, sends them through the search model and reports the outcome to the view.
 * selectUnit sends the chosen office id and ignores the reply. A busy flag, claimed by
 * judgeRefresh and cleared in getList's callback, drops any getList call made while another is
 * pending. selectUnit neither checks nor sets that flag.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.UnitSearchModel
import com.zalmebex.ndrcsharebook.mvp.model.UnitSearchModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.UnitSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

/**
 *  describe: 搜索单位presenter
 */
class UnitSearchPresenter<T : UnitSearchView> : BasePresenter<T>() {
    private val unitSearchModel: UnitSearchModel = UnitSearchModelImpl()

    /**
     * True from the moment getList claims it until getList's callback runs.
     */
    private var isRefresh: Boolean = false

    private fun judgeRefresh(): Boolean {
        //判断是否是下拉刷新或者上拉加载
        if (isRefresh) {
            //是则直接舍弃其它请求
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 获取搜索单位列表的数据
     */
    fun getList(list: List<Any>) {
        if ((mViewRef?.get() != null) && judgeRefresh()) {
            val unitSearchView = mViewRef?.get() as UnitSearchView
            // refreshStart is followed by getListSuccess on success, or by refreshStop(2) for any
            // status other than success and re-login.
            unitSearchView.refreshStart()
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"key\":\"" + list[2] + "\", \"page\":\"" + list[0] + "\", \"isOpen\":\"" + list[1] + "\"}}"
            val param = Utils.params
            // Layout: 0 page, 1 isOpen, 2 search key, all Strings. For example, listOf("1", "1",
            // "tax") requests page 1 for the key tax.
            param.put("page", list[0] as String)
            param.put("isOpen", list[1] as String)
            param.put("key", list[2] as String)
            //打印日志
            LogUtils.e("---SEARCH_UNIT--->>$OBJECT_TAG")
            unitSearchModel.getList(param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //可以下拉刷新
                    isRefresh = false
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {
                            // The success payload is positional: index 0 is an Int code and index
                            // 1 the List of Unit results.
                            val objectList = any as MutableList<Any>
                            val code = objectList[0] as Int
                            val docList = objectList[1] as List<Unit>
                            unitSearchView.getListSuccess(code, docList)
                        }
                        NetInfo.NET_EXIT_LOGIN -> unitSearchView.exitLogin()
                        else -> //停止刷新
                            unitSearchView.refreshStop(2)
                    }
                }
            })
        }
    }

    /**
     * 选择单位
     */
    fun selectUnit(list: List<Any>) {
        // Only the view's presence is checked, so a selection goes out even while a search is
        // pending.
        if (mViewRef?.get() != null) {
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"officeId\":\"" + list[0] + "\"}}"
            val param = Utils.params
            param.put("officeId", list[0] as String)
            //打印日志
            LogUtils.e("---SELECT_UNIT--->>$OBJECT_TAG")
            // The callback body is empty, so the view gets no feedback whatever the status.
            unitSearchModel.selectUnit(param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                }
            })
        }
    }
}
