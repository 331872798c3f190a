/*
 * Handles a ReadNDView screen with the same pattern as the e-book presenter, minus downloading.
 * addReadCount, recommendCancel and collectionOrCancel each send a book id, plus a type for
 * collection, through ReadNDModelImpl. recommendCancel and collectionOrCancel share the isRefresh
 * flag, so only one of them is in flight at a time, while addReadCount is never blocked. Their
 * callbacks clear the flag, dismiss the dialog and map status codes to view methods.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ReadNDModel
import com.zalmebex.ndrcsharebook.mvp.model.ReadNDModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ReadNDView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ReadNDPresenter<T: ReadNDView> : BasePresenter<T>() {

    /**
     * Set by judgeRefresh when recommendCancel or collectionOrCancel starts, and cleared by their
     * callbacks on any status.
     */
    private var isRefresh = false

    private val readNDModel: ReadNDModel

    init {
        readNDModel = ReadNDModelImpl()
    }

    private fun judgeRefresh(): Boolean {
        if (isRefresh) return false
        isRefresh = true
        return true
    }

    fun addReadCount(list: List<Any>) {
        // No dialog or flag here. Only a logout status from the callback reaches the view.
        if (mViewRef?.get() == null) return
        val view = mViewRef?.get() as ReadNDView

        val data = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val params = Utils.getParams()
        params["id"] = list[0] as String

        LogUtils.e("---READ_ADD_COUNT--->>$data")

        readNDModel.addReadCount(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                if (status == NetInfo.NET_EXIT_LOGIN) {
                    view.exitLogin()
                }
            }
        })
    }

    fun recommendCancel(list: List<Any>) {
        // If the other guarded request is still pending, this call is dropped without any feedback
        // to the view.
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ReadNDView
        view.showDialog()
        val params = Utils.getParams()
        // data only goes to the log. list[0] must be a String; otherwise the cast below throws
        // after the flag and dialog are set but before the request is sent.
        val data = "{\"data\":{\"id\":\"${list[0]}\"}}"
        params["id"] = list[0] as String

        LogUtils.e("---recommendCancel--->>$data")

        readNDModel.recommendCancel(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.recommendCancelSuccess()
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

    fun collectionOrCancel(list: List<Any>?) {
        // Checks run in order: a missing view or a null list returns before the flag is claimed.
        if (mViewRef?.get() == null || list == null || !judgeRefresh()) return
        val view = mViewRef?.get() as ReadNDView
        view.showDialog()

        val data = "{\"data\":{\"id\":\"" + list[0] + "\"}}"
        val params = Utils.getParams()
        params["id"] = list[0] as String
        // list needs two entries: [0] is a String id and [1] is an Int that is passed unchanged to
        // the model.
        val collectionType: Int = list[1] as Int

        LogUtils.e("---collectionOrCancel--->>$data")

        readNDModel.collectionOrCancel(collectionType, params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                // Statuses outside the five handled ones only clear the flag and dismiss the
                // dialog.
                isRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.collectionOrCancelSuccess()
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
