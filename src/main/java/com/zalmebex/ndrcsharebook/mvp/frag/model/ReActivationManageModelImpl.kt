package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * 类描述：再启用管理
 */

class ReActivationManageModelImpl : ReActivationManageModel {

    override fun getActivations(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=User&a=accountCheckList" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val resultObject = JSONObject(response)
                                if (!resultObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val result = ArrayList<Any>()
                                    val status = resultObject.getInt("status")
                                    val msg = resultObject.optString("msg", "")
                                    when (status) {
                                        1003 -> {
                                            var total = "1"
                                            val t = resultObject.getString("total")
                                            if (t != null) {
                                                total = t.trim()
                                            }
                                            result.add(Integer.parseInt(total))
                                            if (resultObject.has("content")) {
                                                val content = resultObject.getString("content").trim { it <= ' ' }
                                                if ("" != content && "null" != content.toLowerCase()) {
                                                    val contentArray = resultObject.getJSONArray("content")
                                                    if (contentArray != null) {
                                                        result.add(contentArray)
                                                        callback.onResult(result, msg, 1003)
                                                    } else
                                                        callback.onResult("", msg, -110)
                                                } else
                                                    callback.onResult("", msg, -110)
                                            } else
                                                callback.onResult("", msg, -110)
                                        }
                                        2 -> callback.onResult("", "", 2)
                                        else -> if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)
                                    }
                                }
                            } else
                                callback.onResult("", "", -110)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }

                    }
                })
    }

    override fun activationAudit(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=User&a=checkActivationAccount" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val resultObject = JSONObject(response)
                                if (!resultObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = resultObject.getInt("status")
                                    val msg = resultObject.optString("msg", "")
                                    when (status) {
                                        1013 -> callback.onResult("", msg, 1013)
                                        2 -> callback.onResult("", "", 2)
                                        else -> if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)
                                    }
                                }
                            } else
                                callback.onResult("", "", -110)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }

                    }
                })
    }
}
