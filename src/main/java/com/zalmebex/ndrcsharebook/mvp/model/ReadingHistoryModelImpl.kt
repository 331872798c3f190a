/*
 * Posts the caller's params to a fixed server URL with the token from Utils().getToken() appended,
 * and reports the reply to the caller through callback.onResult(data, info, code). Transport
 * failures go to netOnErrorInfo. Text replies are first read with org.json to get "status" and
 * "msg". Only a success status leads to a second parse of the same text with Gson into
 * MainBooksResponse. The request runs through OkHttpUtils' execute, so getBooks returns before any
 * callback method runs.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.main.MainBooksResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ReadingHistoryModelImpl : ReadingHistoryModel{
    override fun getBooks(params: java.util.HashMap<String, String>, callback: BaseModel.Callback) {
        // The token string is appended directly after the last query parameter; nothing here adds
        // a separator.
        val url = "http://library.example:8081/center?m=App&c=User&a=readhistory" + Utils().getToken()
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // Network or HTTP failures skip all parsing below and are handed, with the
                    // URL, to netOnErrorInfo.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url + "_response: " + response)
                        try {
                            // The JSON branch runs only when Utils.isTextNull returns true; a
                            // false result sends the raw text back as NET_DATA_ERROR.
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                // A reply with no "status" key is returned raw as NET_DATA_ERROR
                                // with empty info, and "msg" is never read.
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    // A missing "msg", or a "status" that cannot be read as an
                                    // int, throws JSONException, which the catch below turns into
                                    // NET_DATA_ERROR.
                                    val status = jsonObject.getInt("status")
                                    var resultInfo = jsonObject.getString("msg")
                                    if (resultInfo == null){
                                        resultInfo = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {
                                            val bookResponse = Gson().fromJson(response, MainBooksResponse::class.java)
                                            // A missing total defaults to "1", and spaces are
                                            // trimmed before toInt. For example, " 25 " gives 25,
                                            // and an absent total gives 1.
                                            var total: String = bookResponse.total?.trim() ?: "1"
                                            val totalCount = total.toInt()
                                            // A success status with a null or empty content list
                                            // is still reported as NET_DATA_ERROR, with the raw
                                            // text as data.
                                            if (bookResponse.content != null && bookResponse.content!!.isNotEmpty()) {
                                                // The success payload is positional: index 0 is the
                                                // Int total and index 1 is the content list, so
                                                // callers read it by index.
                                                val list = java.util.ArrayList<Any>()
                                                list.add(totalCount)
                                                list.add(bookResponse.content!!)
                                                callback.onResult(list, resultInfo, NetInfo.NET_GET_SUCCESS)
                                            } else {
                                                callback.onResult(response ?: "", resultInfo, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        else -> {
                                            // For any other status, a non-empty msg becomes both
                                            // data and info under NET_GET_FAIL. An empty msg falls
                                            // back to the raw text under NET_DATA_ERROR.
                                            if (resultInfo != ""){
                                                callback.onResult(resultInfo, resultInfo, NetInfo.NET_GET_FAIL)
                                            }else{
                                                callback.onResult(response ?: "", resultInfo, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    }

                })
    }
}
