/*
 * Submits a book application built from four String fields and an optional File for the attached
 * BookApplicationView. submit checks the view, takes the isRefresh guard, shows a dialog and fills
 * the map from Utils.getParams. It then passes a mode flag, the file and the map to
 * BookApplicationModelImpl. The callback clears the guard and dismisses the dialog before it
 * dispatches on the result code.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookApplicationModel
import com.zalmebex.ndrcsharebook.mvp.model.BookApplicationModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookApplicationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import java.io.File

class BookApplicationPresenter<T : BookApplicationView> : BasePresenter<T>() {
    /**
     * Set by judgeRefresh and cleared in submit's callback, so a second submit while one is
     * pending returns at once.
     */
    private var isRefresh = false

    private val bookApplicationModel: BookApplicationModel = BookApplicationModelImpl()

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
     * 提交
     */

    public fun submit(info: List<Any>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (info == null || !judgeRefresh()) {
            return
        }
        val lifeActivity = mViewRef?.get() as BookApplicationView
        lifeActivity.showDialog()
        // 带图片时为0，不带图片时为1
        var status = 0
        var sendParams = "{\"data\":{\"bookname\":\"" + info[0] + "\"" +
                ", \"bookauthor\":\"" + info[1] + "\", \"bookcbs\":\"" + info[2] + "\"" +
                ", \"bookcbyear\":\"" + info[3] +  "\"}}"
        val map: HashMap<String, String> = Utils.getParams()
        // info[0] to info[3] must be Strings in the order bookname, bookauthor, bookcbs,
        // bookcbyear.
        map["bookname"] = info[0] as String
        map["bookauthor"] = info[1] as String
        map["bookcbs"] = info[2] as String
        map["bookcbyear"] = info[3] as String
        LogUtils.e("---BOOK_APPLICATION--->>$sendParams")
        var file: File? = null
        if (info.size == 5) {
            file = info[4] as File
        } else {
            status = 1
        }
        bookApplicationModel.submit(status, file, map, object : BaseModel.Callback {

            // Inside the callback, status is the model's result code and shadows the local mode
            // flag.
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                lifeActivity.dismissDialog()
                // Codes not listed fall to an empty else, so the view sees only the dismissed
                // dialog.
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        lifeActivity.submitSuccessStatus()
                    }
                    NetInfo.NET_GET_FAIL -> {
                        lifeActivity.getFail(msg)
                    }
                    NetInfo.NET_EXIT_LOGIN -> {
                        lifeActivity.exitLogin()
                    }
                    //无网络和请求失败的情况
                    NetInfo.NET_ERROR -> {
                        lifeActivity.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        lifeActivity.showNetDataError()
                    }
                    else -> {}
                }
            }

        })
    }
}
