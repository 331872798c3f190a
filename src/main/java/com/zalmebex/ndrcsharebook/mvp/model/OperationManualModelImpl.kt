/*
 * Downloads a manual PDF with a plain GET to the caller's URL, writes it to disk, and relays
 * progress, failure and the finished File through the same callback. No token is added and no JSON
 * is parsed, and the results use the NetInfo download codes.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

class OperationManualModelImpl : OperationManualModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun downloadFile(bookID: String, url: String, bookName: Int, callback: BaseModel.Callback) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(object : FileCallBack(CONST.ebookPath + "/" + bookID + "/", "$bookName.pdf") {
                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        LogUtils.e(url + "_progress:" + progress)
                        // This may run many times while bytes arrive, so the callback must handle
                        // repeated NET_DOWNLOADING results before the final one.
                        callback.onResult(progress, "", NetInfo.NET_DOWNLOADING)
                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e(url + "_error:" + e.toString())
                        // The exception is only logged. The callback gets empty strings and the
                        // failure code.
                        callback.onResult("", "", NetInfo.NET_DOWNLOAD_FAIL)
                    }

                    override fun onResponse(file: File, id: Int) {
                        LogUtils.e(url + "_Response:" + file.absolutePath)
                        callback.onResult(file, "", NetInfo.NET_DOWNLOAD_SUCCESS)
                    }
                })
    }
}
