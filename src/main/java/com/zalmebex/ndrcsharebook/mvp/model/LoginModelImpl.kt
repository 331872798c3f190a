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
import java.util.HashMap

class LoginModelImpl : LoginModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun getRegisterStatus(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=User&a=RegisterOpenMethod" + Utils().getToken()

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
                                        1003 -> callback.onResult("", msg, 1003)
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
                })

    }

    override fun saveMainUserInfo(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=User&a=login" + Utils().getToken()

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
                                        1011 -> {
                                            val resp = Gson().fromJson(response, UserResponse::class.java)
                                            val content = resp.content
                                            if (content != null) {
                                                callback.onResult(content, msg, 1011)
                                            } else {
                                                callback.onResult("", msg, -110)
                                            }
                                        }
                                        1021 -> callback.onResult("", msg, 1021)
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, -112)
                                            } else {
                                                callback.onResult("", msg, -110)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult("", "", -110)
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
