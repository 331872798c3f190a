/*
 * Turns a file download's progress, failure and completion into BaseModel.Callback results tagged
 * with NetInfo download codes, while the FileCallBack base class writes the body into destFileDir
 * under destFileName.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import okhttp3.Call

class DownloadFileCallback(
    private val url: String,
    private val callback: BaseModel.Callback,
    private val bookID: String,
    private val bookName: Int,
    destFileDir: String,
    destFileName: String
    ) : FileCallBack(destFileDir,destFileName) {
    override fun inProgress(progress: Float, total: Long, id: Int) {
        LogUtils.e("--- "+url+"_progress:$progress")
        // This runs many times per download and puts the progress value in the payload slot, where
        // success puts the File; callers must branch on the status code before casting the
        // payload.
        callback.onResult(progress,"",NetInfo.NET_DOWNLOADING)
    }

    override fun onError(call: Call, e: Exception, id: Int) {
        LogUtils.e("--- "+url+"_error:"+e)
        callback.onResult("","",NetInfo.NET_DOWNLOAD_FAIL)
    }

    override fun onResponse(file: File, id: Int) {
        LogUtils.e("---"+url+"_Response:"+file.absolutePath)
        callback.onResult(file,"",NetInfo.NET_DOWNLOAD_SUCCESS)
    }

}
