/*
 * Loads one page of reading-history books into a ReadingHistoryView. getBooks does nothing when no
 * view is attached, when the list is null or when a request is pending. Otherwise it starts the
 * view's refresh and passes objects[0] as the page to ReadingHistoryModel. It then maps the
 * callback state to a view method. The isRefresh flag is set by judgeRefresh and cleared first in
 * onResult, so only one request is in flight at a time.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ReadingHistoryModel
import com.zalmebex.ndrcsharebook.mvp.model.ReadingHistoryModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ReadingHistoryView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ReadingHistoryPresenter<T : ReadingHistoryView> : BasePresenter<T>() {
    private val readingHistoryModel: ReadingHistoryModel = ReadingHistoryModelImpl()

    /** 判断是否正在刷新  */
    private var isRefresh: Boolean = false

    /**
     * Sets the flag and returns true only when idle, so a second call made before onResult runs is
     * ignored rather than queued.
     */
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * 获取书籍
     */
    fun getBooks(objects: List<Any>?) {
        if (mViewRef?.get() == null || objects == null || !judgeRefresh()) return
        val readingView = mViewRef?.get() as ReadingHistoryView
        readingView.refreshStart()

        val json = "{\"data\":{\"page\":\"${objects[0]}\"}}"
        val paramsSQL = Utils.getParams()
        paramsSQL.put("page", objects[0] as String)
        LogUtils.e("---BOOK_LOCATION_LIST--->>$json")
        readingHistoryModel.getBooks(paramsSQL, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                when (state) {
                    NetInfo.NET_GET_SUCCESS -> {
                        // On success the result is a two-item list: an Int first, then the
                        // MainBook list, passed to getBooksSuccess in that order.
                        val result1 = result as MutableList<*>
                        readingView.getBooksSuccess(result1[0] as Int, result1[1] as List<MainBook>)
                    }
                    NetInfo.NET_EXIT_LOGIN -> readingView.exitLogin()
                    else -> readingView.refreshStop()
                }
            }
        })
    }
}
