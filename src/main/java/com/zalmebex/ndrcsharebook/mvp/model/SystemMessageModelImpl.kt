/*
 * Fetches a list of messages and converts the asynchronous reply into one
 * BaseModel.Callback.onResult of payload, message and NetInfo code. getList posts params through
 * OkHttpUtils, and transport failures go to netOnErrorInfo with the URL. Parsing follows the same
 * status ladder as the login request in SplashModelImpl, with two differences. Success is
 * NET_GET_SUCCESS and returns a two-element list of total and content. NET_EXIT_LOGIN is passed
 * through.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.message.SystemMessagesResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * 实现
 */
class SystemMessageModelImpl : SystemMessageModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // As with login, the token is appended to the query string with no separator added here.
        val url =
            "http://books.example:8081/center?m=App&c=User&a=messageSysList" + Utils().token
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
                        // Parsing runs only when Utils.isTextNull returns true, and any other body
                        // becomes an empty NET_DATA_ERROR.
                        if (Utils.isTextNull(response)) {

                            val responseJSONObject = JSONObject(response)

                            if (!responseJSONObject.has("status")) {
                                // With no status key, the raw body is handed back with
                                // NET_DATA_ERROR.
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            } else {
                                val dataState = responseJSONObject.getInt("status")
                                val msg = responseJSONObject.optString("msg", "")
                                when (dataState) {
                                    NetInfo.NET_GET_SUCCESS -> {
                                        //查询成功
                                        val messagesResponse = Gson().fromJson<SystemMessagesResponse>(
                                            response,
                                            SystemMessagesResponse::class.java
                                        )
                                        // total arrives as text and is trimmed before parsing, so
                                        // " 37 " becomes 37.
                                        val total =
                                            Integer.parseInt(messagesResponse.total?.trim())
                                        // An empty or absent content list is reported as
                                        // NET_DATA_ERROR with the server message, so callers see
                                        // no difference between an empty result and bad data.
                                        if (messagesResponse.content != null && !messagesResponse.content!!.isEmpty()) {
                                            // The payload is positional: index 0 holds the Int
                                            // total and index 1 the content list. For example,
                                            // total "37" with ten items gives [37, items], so
                                            // callers must cast by position.
                                            val list = ArrayList<Any>()
                                            list.add(total)
                                            list.add(messagesResponse.content!!)
                                            callback.onResult(
                                                list,
                                                msg,
                                                NetInfo.NET_GET_SUCCESS
                                            )
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
                                    NetInfo.NET_EXIT_LOGIN -> {
                                        // A NET_EXIT_LOGIN status is forwarded with an empty
                                        // payload and message, a branch the login request in
                                        // SplashModelImpl does not have.
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    }
                                    else -> {
                                        // For any other status, a non-empty msg becomes payload
                                        // and message under NET_GET_FAIL, and an empty msg becomes
                                        // NET_DATA_ERROR.
                                        when {
                                            msg != "" -> {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            }
                                            else -> {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON or a non-numeric status ends as an empty NET_DATA_ERROR
                        // result.
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }

            })
    }


}
