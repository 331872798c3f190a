/*
 * Loads the hot and history search keyword lists and clears the search history through a search
 * model, then reports each outcome to the attached search view. Both requests share one in-flight
 * flag, so while either is pending, a second call of either kind returns without doing anything.
 * The model's callback clears the flag whatever the status. Each request shows a dialog first, and
 * the callback dismisses it before mapping the status to a single view method.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.search.HotAndHistorySearchItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MainSearchModel
import com.zalmebex.ndrcsharebook.mvp.model.MainSearchModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MainSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MainSearchPresenter<T> : BasePresenter<T>() where T : MainSearchView {

    /**
     * Shared by getList and clearHistory. judgeRefresh sets it, and only a model callback clears
     * it.
     */
    private var isRefresh: Boolean = false
    private val mainSearchModel: MainSearchModel = MainSearchModelImpl()

    // Returns false while a request is in flight, otherwise marks one as started
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * Returns early, with no dialog and no flag change, when no view is attached, because the view
     * check runs before judgeRefresh. The view is captured here, so the callback reports to it
     * even if it is detached later. A status outside the five listed ones only dismisses the
     * dialog.
     */
    fun getList() {
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val mView = mViewRef?.get() as MainSearchView
        mView?.showDialog()
        val infoParams = Utils.getParams()
        LogUtils.e("---KEYWORD_LIST--->>")
        mainSearchModel.getList(infoParams, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                mView?.dismissDialog()
                when (status) {
                    NetInfo.NET_ERROR -> {
                        mView?.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        mView?.showNetDataError()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        mView?.getFail(msg)
                    }
                    // Success here is NET_GET_SUCCESS, and the payload must be a
                    // HotAndHistorySearchItem or the cast throws.
                    NetInfo.NET_GET_SUCCESS -> {
                        mView?.getListSuccess(any as HotAndHistorySearchItem)
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        mView?.exitLogin()
                    }
                }
            }
        })
    }

    fun clearHistory() {
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val mView = mViewRef?.get() as MainSearchView
        mView?.showDialog()
        val clearHistorParams = Utils.getParams()
        LogUtils.e("---CLEAR_HISTORY_KEYWORD_LIST--->>")
        mainSearchModel.clearHistory(
            clearHistorParams,
            object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    mView?.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> {
                            mView?.showNetError()
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            mView?.showNetDataError()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            mView?.getFail(msg)
                        }
                        // Unlike getList, a clear reports success through NET_OPERATION_SUCCESS. A
                        // NET_GET_SUCCESS status would match no branch and would only dismiss the
                        // dialog.
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            mView?.clearHistorySuccess()
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            mView?.exitLogin()
                        }
                    }
                }
            })
    }

}
