/*
 * Loads address-book data from two server endpoints, each method posting the caller's parameters
 * and reporting back through BaseModel.Callback. getMailList decodes successful replies into
 * MailListItemsResponse, and getUnitList decodes them into MailListUnitsResponse. Apart from the
 * endpoint and that target type, the two methods run the same sequence: an empty-body check,
 * dispatch on the JSON status, then a content check. The class holds no fields, so the two calls
 * are independent of each other.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.maillist.MailListItemsResponse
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

/**
 * 通讯录
 */
class MailListModelImpl : MailListModel {
    /**获取通讯录信息
     * @param params--post参数
     * @param callback 回调
     */
    override fun getMailList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=Office&a=MailList" + Utils().token
        // execute is asynchronous, so getMailList returns before any callback fires; results
        // arrive only through onError or onResponse.
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // Transport failures bypass all parsing and are delegated, with the URL and
                // exception, to netOnErrorInfo.
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            // A JSON body lacking status is passed back raw, so the caller
                            // receives the unexpected payload together with NET_DATA_ERROR.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            // A missing msg falls back to an empty string, which the else branch
                            // treats as having no server message.
                            val msg = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_GET_SUCCESS -> {
                                    val cusResponse = Gson().fromJson<MailListItemsResponse>(response, MailListItemsResponse::class.java)
                                    // For example, a NET_GET_SUCCESS status with content [] yields
                                    // onResult("", msg, NET_DATA_ERROR), so an empty result and
                                    // bad data share one code.
                                    if (cusResponse.content == null || cusResponse.content!!.isEmpty()) {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    } else {
                                        // On success the data argument is the decoded content list
                                        // itself, not the wrapper response object.
                                        callback.onResult(cusResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                    }
                                }
                                // The NET_EXIT_LOGIN status discards msg and sends empty data and
                                // message.
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                else -> {
                                    if (msg != "") {
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        }
                    } else {
                        // A body for which isTextNull returns false is reported as NET_DATA_ERROR
                        // without any parsing.
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    // JSON parse or type errors are printed and converted to NET_DATA_ERROR with
                    // empty data.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**获取单位列表
     * @param params--post参数
     * @param callback 回调*/
    override fun getUnitList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The URL is built with the same token suffix as getMailList but points at a different
        // action.
        val url = "http://sharebook.example:8081/center?m=App&c=Office&a=MailOfficeList" + Utils().token
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            val msg = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_GET_SUCCESS -> {
                                    // Only the target type differs from getMailList: a success
                                    // body is decoded as MailListUnitsResponse, and its content
                                    // list becomes the callback data.
                                    val cusResponse = Gson().fromJson<MailListUnitsResponse>(response, MailListUnitsResponse::class.java)
                                    if (cusResponse.content == null || cusResponse.content!!.isEmpty()) {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    } else {
                                        callback.onResult(cusResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                    }
                                }
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                else -> {
                                    if (msg != "") {
                                        // For example, a status outside the two handled above with
                                        // msg "x" gives onResult("x", "x", NET_GET_FAIL).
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
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    // As in getMailList, any JSONException ends in NET_DATA_ERROR with empty data
                    // and message.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
