package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnitsResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ShareSingleChoiceModelImpl: ShareSingleChoiceModel {
    override fun shareContent(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=Share&a=Share" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val obj = JSONObject(response)
                                if (!obj.has("status")) {
                                    callback.onResult(response.orEmpty(), "", -110)
                                } else {
                                    val status = obj.getInt("status")
                                    val msg = obj.getString("msg").orEmpty()
                                    when(status) {
                                        2 -> {
                                            callback.onResult("", "", 2)
                                        }
                                        1013 -> {
                                            callback.onResult("", msg, 1013)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                //接口返回有信息，则显示信息传出去
                                                callback.onResult(msg, msg, -112)
                                            } else {
                                                callback.onResult("", msg, -110)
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

    override fun getUnitList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=Office&a=MailOfficeList" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag("searchShareUser")
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val obj = JSONObject(response)
                                if (!obj.has("status")) {
                                    callback.onResult(response.orEmpty(), "", -110)
                                } else {
                                    val status = obj.getInt("status")
                                    val msg = obj.getString("msg").orEmpty()
                                    when(status) {
                                        2 -> {
                                            callback.onResult("", "", 2)
                                        }
                                        1003 -> {
                                            val unitsResponse = Gson().fromJson(response, MailListUnitsResponse::class.java)
                                            if (unitsResponse.content == null || unitsResponse.content?.size == 0) {
                                                callback.onResult(response.orEmpty(), msg, -110)
                                                return
                                            }
                                            callback.onResult(unitsResponse.content!!, msg, 1003)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, -112)
                                            } else {
                                                callback.onResult(response.orEmpty(), msg, -110)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response.orEmpty(), "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult(response.orEmpty(), "", -110)
                        }
                    }
                })
    }

    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=Share&a=Index" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag("searchShareUser")
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val obj = JSONObject(response)
                                if (!obj.has("status")) {
                                    callback.onResult(response.orEmpty(), "", -110)
                                } else {
                                    val status = obj.getInt("status")
                                    val msg = obj.getString("msg").orEmpty()
                                    when(status) {
                                        2 -> {
                                            callback.onResult("", "", 2)
                                        }
                                        1003 -> {
                                            callback.onResult(response!!, msg, 1003)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, -112)
                                            } else {
                                                callback.onResult(response.orEmpty(), msg, -110)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response.orEmpty(), "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult(response.orEmpty(), "", -110)
                        }
                    }
                })
    }
}
