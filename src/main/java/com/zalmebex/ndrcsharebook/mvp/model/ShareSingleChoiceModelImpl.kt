/*
 * Makes three POST calls to the server, one share action and two list fetches, and reduces each
 * JSON reply to one callback.onResult call carrying data, msg and a NetInfo code. Each URL ends
 * with Utils().token, params are posted unchanged, and transport errors go to netOnErrorInfo. A
 * reply is parsed only when Utils.isTextNull returns true, and it must contain status and msg, or
 * the result is NET_DATA_ERROR. On success the methods return different things: shareContent
 * returns no data, getUnitList returns the content list of a MailListUnitsResponse, and getList
 * returns the raw reply.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnitsResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ShareSingleChoiceModelImpl: ShareSingleChoiceModel {
    /**
     * Request and status handling are the same as in ShareSearchModelImpl.shareContent, and the
     * success case carries an empty data string with msg only.
     */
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
                                // Parsed JSON without a status key is returned raw with
                                // NET_DATA_ERROR.
                                if (!obj.has("status")) {
                                    callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = obj.getInt("status")
                                    // A missing msg makes getString throw here, so even a reply
                                    // whose status is exit-login or success reaches the catch
                                    // block and becomes NET_DATA_ERROR.
                                    val msg = obj.getString("msg").orEmpty()
                                    // Any status other than exit-login or operation success is a
                                    // failure: a non-empty msg is sent as both data and message,
                                    // and an empty one gives NET_DATA_ERROR.
                                    when(status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                //接口返回有信息，则显示信息传出去
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Here and in the catch, this method passes empty data, while the
                                // two list methods below pass the raw response.
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }
                    }
                })
    }

    override fun getUnitList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Targets the MailOfficeList action rather than a Share action, and deserialises the list
        // with Gson on success.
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
                                    callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = obj.getInt("status")
                                    val msg = obj.getString("msg").orEmpty()
                                    when(status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {
                                            // The reply is parsed a second time, by Gson into
                                            // MailListUnitsResponse, to reach content. The earlier
                                            // JSONObject only supplied status and msg.
                                            val unitsResponse = Gson().fromJson(response, MailListUnitsResponse::class.java)
                                            // A null or empty content list gives NET_DATA_ERROR
                                            // with the raw reply, and the return leaves onResponse
                                            // so no success result is sent as well.
                                            if (unitsResponse.content == null || unitsResponse.content?.size == 0) {
                                                callback.onResult(response.orEmpty(), msg, NetInfo.NET_DATA_ERROR)
                                                return
                                            }
                                            // content is non-null and non-empty here, so the list
                                            // itself becomes the data.
                                            callback.onResult(unitsResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                // With an empty msg, the raw reply becomes the data,
                                                // paired with NET_DATA_ERROR.
                                                callback.onResult(response.orEmpty(), msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // JSON errors here also return the raw reply. For example, a
                            // plain-text or HTML body makes JSONObject throw and arrives as the
                            // data with NET_DATA_ERROR.
                            callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                        }
                    }
                })
    }

    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Fetches from the Share Index action, and unlike getUnitList it does no deserialising of
        // its own.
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
                                    callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = obj.getInt("status")
                                    val msg = obj.getString("msg").orEmpty()
                                    when(status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {
                                            // On success the whole raw JSON string, with status
                                            // and msg included, is handed over, and the receiver
                                            // has to extract the list. No check for an empty list
                                            // is made here.
                                            callback.onResult(response!!, msg, NetInfo.NET_GET_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response.orEmpty(), msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult(response.orEmpty(), "", NetInfo.NET_DATA_ERROR)
                        }
                    }
                })
    }
}
