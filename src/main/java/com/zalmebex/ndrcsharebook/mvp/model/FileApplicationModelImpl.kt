package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class FileApplicationModelImpl : FileApplicationModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun submit(mark: Int, file: File?, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when (mark) {
            0 -> fileSubmit(file, params, callback)
            1 -> noFileSubmit(params, callback)
        }
    }

    private fun noFileSubmit(params: HashMap<String, String>, callback: BaseModel.Callback) {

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
            if (Utils.isTextNull(response)) {
                val json = JSONObject(response)
                if (json.has("status")) {
                    val status = json.getInt("status")
                    var msg = json.getString("msg")
                    if (msg == null) {
                        msg = ""
                    }

                    when (status) {
                        2 -> callback.onResult("", "", 2)
                        1013 -> {
                            callback.onResult("", msg, 1013)
                        }
                        else -> {
                            if (msg != "") {
                                callback.onResult(msg, msg, -112)
                            } else {
                                callback.onResult(response ?: "", msg, -110)
                            }
                        }
                    }
                } else {
                    callback.onResult(response ?: "", "", -110)
                }
            } else {
                callback.onResult(response ?: "", "", -110)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult(response ?: "", "", -110)
        }

    }
}
