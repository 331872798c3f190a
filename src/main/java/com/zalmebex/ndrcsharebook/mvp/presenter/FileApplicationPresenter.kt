/*
 * Submits a file application made of a name, remarks and an optional attached file, and turns the
 * model's callback result into calls on the view. submit needs a live view and non-null data, then
 * claims the isRefresh flag through judgeRefresh, so further submissions are ignored until the
 * callback clears it. The progress dialog is shown before the model call and dismissed in the
 * callback before the result is dispatched on errorType.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.FileApplicationModel
import com.zalmebex.ndrcsharebook.mvp.model.FileApplicationModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.FileApplicationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class FileApplicationPresenter<T : FileApplicationView> : BasePresenter<T>() {

    private val fileApplicationModel: FileApplicationModel = FileApplicationModelImpl()
    /**
     * Set by judgeRefresh when a request starts and cleared only in the request callback, so at
     * most one submit is in flight per presenter.
     */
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
     * 提交资料
     *
     * @param data 名称，备注，文件（可选）
     */
    fun submit(data: List<Any>?) {
        if (mViewRef == null || mViewRef!!.get() == null || data == null) {
            return
        }
        if (!judgeRefresh()) {
            return
        }
        val view = mViewRef!!.get()
        view!!.showDialog()
        // type stays 0 when data holds a third element, which must be a File, and becomes 1
        // otherwise; for example data = [name, remarks] gives size 2, type 1 and a null file.
        var type = 0
        // 请求字符串
        val json = "{\"data\":{" +
                "\"name\":\"" + data[0] + "\"," +
                " \"remarks\":\"" + data[1] + "\"" +
                "}}"
        val params = Utils.getParams()
        params["name"] = data[0] as String
        params["remarks"] = data[1] as String
        // The json text only feeds this log line; the request itself is built from params.
        LogUtils.e("---FILE_APPLICATION--->>$json")
        var file: File? = null
        if (data.size == 3) {
            file = data[2] as File
        } else {
            // 没有附件
            type = 1
        }
        fileApplicationModel.submit(type, file, params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, errorType: Int) {
                // The flag is cleared before dispatching, so a new submit is accepted whatever the
                // outcome; errorType values not listed below reach no view method.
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
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.submitSuccess()
                    }
                }
            }
        })
    }


}
