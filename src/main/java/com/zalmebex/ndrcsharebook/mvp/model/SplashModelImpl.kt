package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.user.UserResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * 模型实现
 */
class SplashModelImpl : SplashModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun saveMainUserInfo(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=User&a=login" + Utils().token
        OkHttpUtils.post()
            .url(url)
            .params(params)
            .build()
            .execute(object : StringCallback() {

                override fun onError(call: Call, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(response: String?, id: Int) {

                    LogUtils.e(url + "_" + "response" + ": " + response)
                    try {
                        if (Utils.isTextNull(response)) {

                            val responseJSONObject = JSONObject(response)

                            if (!responseJSONObject.has("status")) {
                                callback.onResult(response ?: "", "", -110)
                            } else {
                                val dataState = responseJSONObject.getInt("status")
                                val msg = responseJSONObject.optString("msg", "")
                                when (dataState) {
                                    1011 -> {
                                        val userResponse = Gson().fromJson(
                                            response,
                                            UserResponse::class.java
                                        )

                                        val user = userResponse.content

                                        if (user != null) {
                                            callback.onResult(
                                                user,
                                                msg,
                                                1011
                                            )
                                        } else {
                                            callback.onResult(
                                                "",
                                                msg,
                                                -110
                                            )
                                        }
                                    }
                                    else -> {
                                        when {
                                            msg != "" -> {
                                                callback.onResult(
                                                    msg,
                                                    msg,
                                                    -112
                                                )
                                            }
                                            else -> {
                                                callback.onResult(
                                                    "",
                                                    msg,
                                                    -110
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            callback.onResult("", "", -110)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onResult("", "", -110)
                    }
                }
            })
    }

}
