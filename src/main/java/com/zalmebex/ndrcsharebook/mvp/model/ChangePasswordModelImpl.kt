package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordModelImpl : ChangePasswordModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ChangePasswordModel>.netOnErrorInfo(value, e, callback)
    }

    override fun changeUserPassword(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=User&a=changepwd" + Utils().getToken()

        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("$url" + "_response: $response")
                try {
                    if (Utils.isTextNull(response)) {

                        val json = JSONObject(response)

                        if (!json.has("status")) {
                            callback.onResult(response ?: "", "", -110)
                            return
                        }

                        val status = json.getInt("status")
                        val msg = json.optString("msg", "")

                        when (status) {

                            2 -> {
                                callback.onResult("", "", 2)
                            }
                            1013 -> {
                                callback.onResult("", msg, 1013)
                            }
                            1028 -> {
                                callback.onResult("", msg, 1028)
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
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", -110)
                }

            }
        })

    }

}
