/*
 * Sends an application-file submission to the server as a form POST, either with a cover image
 * attached or with form fields only, and turns the reply into one callback result. submit chooses
 * the request from its mark argument. Both request methods build the same token-carrying URL, send
 * transport errors to netOnErrorInfo and pass the response body to netOnResponseInfo.
 * netOnResponseInfo reads the JSON status and msg fields and invokes the callback once with a
 * payload string, a message and a NetInfo code. Requests are asynchronous, so results arrive
 * through the OkHttpUtils callbacks and never as return values.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class FileApplicationModelImpl : FileApplicationModel {

    /**
     * Only forwards to the BaseModel default handling; both requests pass their URL here as value
     * when the transport fails.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Mark 0 sends the multipart request with the file and mark 1 the plain form; any other mark
     * sends nothing and the callback is never invoked.
     */
    override fun submit(mark: Int, file: File?, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when (mark) {
            0 -> fileSubmit(file, params, callback)
            1 -> noFileSubmit(params, callback)
        }
    }

    private fun noFileSubmit(params: HashMap<String, String>, callback: BaseModel.Callback) {

        // The token string from Utils is concatenated onto the URL as is, while the params map
        // travels as form fields.
        val url = "http://sharebook.example:8081/center?m=App&c=ApplyFile&a=Submit" + Utils().getToken()

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }
                })
    }

    private fun fileSubmit(file: File?, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=ApplyFile&a=Submit" + Utils().getToken()

        LogUtils.e("-----file--->>" + file?.absolutePath)

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .addFile("img", "cover.png", file)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }
                })
    }

    private fun netOnResponseInfo(url: String, response: String?, callback: BaseModel.Callback) {

        LogUtils.e("${url}_response: " + response)

        try {
            // The body is parsed only when Utils.isTextNull returns true; otherwise the raw body,
            // or an empty string for null, is reported as NET_DATA_ERROR.
            if (Utils.isTextNull(response)) {
                val json = JSONObject(response)
                if (json.has("status")) {
                    val status = json.getInt("status")
                    var msg = json.getString("msg")
                    if (msg == null) {
                        msg = ""
                    }

                    // Example: an unmatched status with msg "x" gives
                    // onResult("x","x",NET_GET_FAIL); with an empty msg the whole body is the
                    // payload and the code is NET_DATA_ERROR.
                    when (status) {
                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                        }
                        else -> {
                            if (msg != "") {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    }
                } else {
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            } else {
                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
        }

    }
}
