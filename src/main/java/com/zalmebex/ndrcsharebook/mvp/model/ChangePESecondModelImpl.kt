/*
 * Implements two POST requests that share one way of handling replies. confirm sends the caller's
 * parameters to the same Center Update address that ChangeInfoModelImpl.change uses, and
 * getAuthCode sends them to the Sms endpoint. Both append the token string, hand network failures
 * to netOnErrorInfo, and turn a JSON reply into one callback.onResult call with data, server
 * message and a NetInfo code. The two differ only in which status counts as success:
 * NET_OPERATION_SUCCESS for confirm and NET_GET_SUCCESS for getAuthCode. Neither method calls or
 * waits on the other here, so any order between them is up to the caller.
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

import java.util.HashMap

class ChangePESecondModelImpl : ChangePESecondModel {
    /**
     * Builds the same address as ChangeInfoModelImpl.change and handles the reply the same way, so
     * only the params passed in tell the two requests apart.
     */
    override fun confirm(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://books.example:8081/center?m=App&c=Center&a=Update"
        val url = path + Utils().getToken()
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // the token is left out of the logged address
                LogUtils.e("${path}_response: $response")
                try {
                    // Parsing happens only when Utils.isTextNull returns true. Any other body is
                    // returned as NET_DATA_ERROR, and a null body is sent as "".
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            val info = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                // Success returns empty data, so the server's msg (or "" when it
                                // is absent) is the only thing passed back.
                                NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", info, NetInfo.NET_OPERATION_SUCCESS)
                                else -> if (info != "") {
                                    callback.onResult(info, info, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", info, NetInfo.NET_DATA_ERROR)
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

    /**
     * Posts to the Sms endpoint. Apart from its success status, the reply handling matches
     * confirm.
     */
    override fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://books.example:8081/center?m=App&c=Sms&a=yzm"
        val url = path + Utils().getToken()
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // the token is left out of the logged address
                LogUtils.e("${path}_response: $response")
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            val info = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                // Only status and msg are read from the reply, so no other field
                                // of the JSON reaches the caller on success; the data argument is
                                // always "".
                                NetInfo.NET_GET_SUCCESS -> callback.onResult("", info, NetInfo.NET_GET_SUCCESS)
                                else -> if (info != "") {
                                    callback.onResult(info, info, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", info, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        }
                    } else {
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    // A body that is not a JSON object, or a status that getInt cannot convert,
                    // lands here and is reported with the raw text as NET_DATA_ERROR.
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
