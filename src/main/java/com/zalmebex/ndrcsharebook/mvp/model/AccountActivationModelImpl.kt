/*
 * Sends the account-activation requests and turns each reply into one callback.onResult(data, msg,
 * code) call. Every method builds a URL from a fixed address, controller and action parameters and
 * Utils().token, then POSTs the caller's params asynchronously through OkHttpUtils. Transport
 * failures go to netOnErrorInfo. Four methods hand the reply to netOnResponseInfo, which forwards
 * the raw JSON string; judgeName parses the reply itself and forwards the decoded user content.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.act.ActUserInfoResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * describe： 激活 - view 与 presenter 交互实现类
 */

class AccountActivationModelImpl : AccountActivationModel {

    /**
     * 验证用户名称
     */
    override fun judgeName(params: HashMap<String, String>, callback: BaseModel.Callback) {

        // Utils().token is appended right after the action name with no separator added here, so
        // the query ends in a=ActivationByName followed directly by the token string.
        val url = "http://books.example:8081/center?".plus("m=App&").plus("c=User&").plus("a=ActivationByName").plus(Utils().token)

        // The request is asynchronous: judgeName returns at once, and the outcome arrives later
        // through onError or onResponse.
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: java.lang.Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url.plus("_response: ").plus(response))
                        // getInt and getString throw JSONException when status or msg is absent or
                        // status isn't numeric. A reply carrying status but no msg therefore ends
                        // in the catch below as NET_DATA_ERROR.
                        try {

                            // Parsing happens only when Utils.isTextNull returns true; otherwise
                            // an empty NET_DATA_ERROR is sent without reading the text.
                            if (Utils.isTextNull(response)) {

                                val jsonObject = JSONObject(response)

                                // A JSON object with no status key, e.g. {"data":1}, comes back
                                // whole as data with NET_DATA_ERROR.
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {

                                    val status = jsonObject.getInt("status")
                                    var msg = jsonObject.getString("msg")
                                    msg = msg ?: ""

                                    // Unlike netOnResponseInfo, the logout and activate-account
                                    // cases send empty data rather than the reply. There is also
                                    // no NET_OPERATION_SUCCESS case of its own.
                                    when(status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_ACTIVATE_ACCOUNT -> {
                                            callback.onResult("", msg, NetInfo.NET_ACTIVATE_ACCOUNT)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> { // 真是数据

                                            // On success the reply is decoded into
                                            // ActUserInfoResponse, and its content, not the raw
                                            // JSON, becomes the data. A null content falls back to
                                            // an empty NET_DATA_ERROR.
                                            val actUserInfoResponse = Gson().fromJson<ActUserInfoResponse>(response, ActUserInfoResponse::class.java)

                                            if (actUserInfoResponse?.content != null) {
                                                callback.onResult(actUserInfoResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            } else {
                                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                                            }

                                        }
                                        else -> {
                                            // Any other status with msg "bad name" yields
                                            // onResult("bad name", "bad name", NET_GET_FAIL). An
                                            // empty msg gives empty data and NET_DATA_ERROR.
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }

                                }


                            } else {
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }
                    }

                })
    }


    /**
     * Asks the Sms controller's yzm action for a code. Because the reply goes through
     * netOnResponseInfo, a successful caller receives the raw JSON string and must parse it.
     */
    override fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://books.example:8081/center?".plus("m=App&").plus("c=Sms&").plus("a=yzm").plus(Utils().token)

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: java.lang.Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }

                })

    }

    /**
     * Posts to the ActivationBaseInfo action; the request and reply handling match getAuthCode.
     */
    override fun judgeSecond(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://books.example:8081/center?".plus("m=App&").plus("c=User&").plus("a=ActivationBaseInfo").plus(Utils().token)

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: java.lang.Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }

                })

    }

    /**
     * Posts to the ActivationAccountInfo action; otherwise the same as judgeSecond.
     */
    override fun threeConfirm(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://books.example:8081/center?".plus("m=App&").plus("c=User&").plus("a=ActivationAccountInfo").plus(Utils().token)

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: java.lang.Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }

                })

    }

    /**
     * Posts to the ActivationAccount action; otherwise the same as judgeSecond.
     */
    override fun threeConfirm2(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://books.example:8081/center?".plus("m=App&").plus("c=User&").plus("a=ActivationAccount").plus(Utils().token)

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: java.lang.Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        netOnResponseInfo(url, response, callback)
                    }

                })

    }






    /**
     * Maps a reply to one onResult call. value is used only in the log line, and the parsed status
     * picks the result code. Except in the failure case with a non-empty msg, data is the raw
     * reply, or an empty string when response is null, so callers decode the JSON themselves.
     */
    fun netOnResponseInfo(value: String, response: String?, callback: BaseModel.Callback) {

        LogUtils.e(value.plus("_response: ").plus(response))

        try {

            if (Utils.isTextNull(response)) {

                val jsonObject = JSONObject(response)

                // A reply without status returns itself as data with NET_DATA_ERROR. A missing msg
                // or a non-numeric status throws and lands in the catch.
                if (!jsonObject.has("status")) {
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                } else {

                    val status = jsonObject.getInt("status")
                    var msg = jsonObject.getString("msg")
                    msg = msg ?: ""

                    // Each recognised status, NET_OPERATION_SUCCESS included, forwards the reply
                    // under the same code. Logout is the only case that forwards an empty msg
                    // instead of msg.
                    when (status) {
                        NetInfo.NET_EXIT_LOGIN -> {
                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                        }
                        NetInfo.NET_ACTIVATE_ACCOUNT -> {
                            callback.onResult(response ?: "", msg, NetInfo.NET_ACTIVATE_ACCOUNT)
                        }
                        NetInfo.NET_GET_SUCCESS -> { // 真是数据
                            callback.onResult(response ?: "", msg, NetInfo.NET_GET_SUCCESS)
                        }
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callback.onResult(response ?: "", msg, NetInfo.NET_OPERATION_SUCCESS)
                        }
                        else -> {
                            // For an unknown status with msg "expired", data and msg are both
                            // "expired" under NET_GET_FAIL. With an empty msg, the whole reply
                            // goes back as NET_DATA_ERROR.
                            if (msg != "") {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    }

                }


            } else {
                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Parse failures also return the raw reply as data, with an empty msg and
            // NET_DATA_ERROR.
            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
        }
    }

}
