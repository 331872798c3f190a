/*
 * Requests a full channel listing by id and second-level channel data by ids and source id, and
 * hands the resulting SearchAllItem to MainSearchContentView. Both methods check that a view is
 * attached, take the shared isRefresh lock, show a dialog, build params from positional list
 * elements and call MainSearchContentModel. Each callback clears the lock and dismisses the dialog
 * before it maps the NetInfo status to one view method. Statuses outside the five handled ones get
 * only that cleanup.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.search.SearchAllItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MainSearchContentModel
import com.zalmebex.ndrcsharebook.mvp.model.MainSearchContentModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MainSearchContentView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MainSearchContentPresenter<T : MainSearchContentView> : BasePresenter<T>() {

    private var isRefresh = false
    private val mainSearchContentModel: MainSearchContentModel = MainSearchContentModelImpl()

    /**
     * Both requests share this lock, so they cannot overlap. A call that loses gets no callback
     * and no view update.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) return false
        isRefresh = true
        return true
    }

    fun getAllChannelList(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val contentView = mViewRef!!.get()!!
            contentView.showDialog()

            val data = "{\"data\":{\"id\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            // Only list[0] is used, and it must be a String id.
            params["id"] = list[0] as String

            LogUtils.e("---GET_SEARCH_SECOND_LIST--->>$data")
            mainSearchContentModel.getAllChannelList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    contentView.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> contentView.showNetError()
                        NetInfo.NET_GET_SUCCESS -> contentView.getAllChannelListSuccess(any as SearchAllItem)
                        NetInfo.NET_GET_FAIL -> contentView.getFail(msg)
                        NetInfo.NET_DATA_ERROR -> contentView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN -> contentView.exitLogin()
                    }
                }
            })
        }
    }

    fun getSecondChannelData(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val contentView = mViewRef!!.get()!!
            contentView.showDialog()

            val data = "{\"data\":{\"ids\":\"${list[0]}\"sourceId\":\"${list[1]}\"}}"
            val params = Utils.getParams()
            // Position matters here: list[0] becomes ids and list[1] becomes sourceId, and both
            // are cast to String.
            params["ids"] = list[0] as String
            params["sourceId"] = list[1] as String

            LogUtils.e("---GET_SEARCH_SECOND_CHANNEL_LIST--->>$data")
            mainSearchContentModel.getSecondChannelData(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    contentView.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> contentView.showNetError()
                        // Both success paths expect a SearchAllItem payload. Any other type throws
                        // ClassCastException in the callback, after the lock and the dialog have
                        // been released.
                        NetInfo.NET_GET_SUCCESS -> contentView.getSecondChannelDataSuccess(any as SearchAllItem)
                        NetInfo.NET_GET_FAIL -> contentView.getFail(msg)
                        NetInfo.NET_DATA_ERROR -> contentView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN -> contentView.exitLogin()
                    }
                }
            })
        }
    }

}
