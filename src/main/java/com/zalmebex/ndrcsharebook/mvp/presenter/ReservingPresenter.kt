/*
 * Loads one page of reserved books into a ReservingView. getBooks skips the call when no view is
 * attached, when the list is null or when a request is pending. Otherwise it starts the view's
 * refresh and passes objects[0] as the page to ReservingModel. The callback clears isRefresh
 * first, so the next page request can start. It then calls getBooksSuccess, exitLogin or
 * refreshStop according to the state.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ReservingModel
import com.zalmebex.ndrcsharebook.mvp.model.ReservingModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ReservingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ReservingPresenter<T : ReservingView> : BasePresenter<T>() {
    private val reservingModel: ReservingModel = ReservingModelImpl()

    /**
     * 判断是否正在刷新
     */
    private var isRefresh: Boolean = false
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * 获取书籍
     */
    fun getBooks(objects: List<Any?>?) {
        if (mViewRef?.get() == null || objects == null || !judgeRefresh()) return
        val reservingView = mViewRef?.get() as ReservingView
        reservingView.refreshStart()
        val json = "{\"data\":{\"page\":\"${objects[0]}\"}}"
        val params = Utils.getParams()
        // objects[0] must be a String here; the list is typed Any?, so a null or non-String first
        // item fails this cast.
        params.put("page", objects[0] as String)
        LogUtils.e("---BOOK_LOCATION_LIST--->>$json")
        reservingModel.getBooks(params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                when (state) {
                    NetInfo.NET_GET_SUCCESS -> {
                        val result1 = result as MutableList<*>
                        reservingView.getBooksSuccess(result1[0] as Int, result1[1] as List<MainBook>)
                    }
                    NetInfo.NET_EXIT_LOGIN -> reservingView.exitLogin()
                    else -> reservingView.refreshStop()
                }
            }
        })
    }
}
