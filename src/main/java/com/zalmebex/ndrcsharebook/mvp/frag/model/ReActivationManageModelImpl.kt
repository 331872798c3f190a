/*
 * Posts re-activation requests to the book server and turns its JSON replies into callback
 * results. getActivations returns a count plus a JSON array of pending accounts, while
 * activationAudit returns only a status and message. Both build the URL by appending Utils().token
 * to a fixed endpoint, post params through OkHttpUtils and answer asynchronously via
 * callback.onResult(payload, message, code). Transport failures go to netOnErrorInfo, and
 * malformed JSON caught as JSONException is reported as NET_DATA_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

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
 * 类描述：再启用管理
 */

class ReActivationManageModelImpl : ReActivationManageModel {

    override fun getActivations(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Utils().token is appended exactly as it is, straight after the action name, with no
        // separator added here.
        val url = "http://books.example:8081/center?m=App&c=User&a=accountCheckList" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // Network or HTTP failures skip all parsing and are handed, together with the
                    // url, to netOnErrorInfo from BaseModel.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url + "_response: " + response)
                        try {
                            // Parsing only proceeds when Utils.isTextNull returns true for the
                            // body; otherwise the else branch reports NET_DATA_ERROR with an empty
                            // payload and message.
                            if (Utils.isTextNull(response)) {
                                val resultObject = JSONObject(response)
                                // A JSON object with no status key is passed back raw as the
                                // payload under NET_DATA_ERROR, so the caller can still see what
                                // the server sent.
                                if (!resultObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    // On success this list holds exactly two elements in fixed
                                    // order: index 0 is the Int total, index 1 the content
                                    // JSONArray, and callers must read it that way.
                                    val result = ArrayList<Any>()
                                    // getInt throws JSONException when status is missing or not
                                    // numeric, which ends in the catch below.
                                    val status = resultObject.getInt("status")
                                    val msg = resultObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_GET_SUCCESS -> {
                                            var total = "1"
                                            // A missing total key makes getString throw, leading
                                            // to NET_DATA_ERROR; the value is trimmed first, so "
                                            // 12 " is parsed as 12.
                                            val t = resultObject.getString("total")
                                            if (t != null) {
                                                total = t.trim()
                                            }
                                            result.add(Integer.parseInt(total))
                                            if (resultObject.has("content")) {
                                                // content is first read as text and trimmed of
                                                // whitespace and control characters (every char <= '
                                                // ') so that empty and literal null values can be
                                                // rejected.
                                                val content = resultObject.getString("content").trim { it <= ' ' }
                                                // The null check ignores case, so "NULL", "null" and
                                                // "   " all give NET_DATA_ERROR even though status
                                                // reported success.
                                                if ("" != content && "null" != content.toLowerCase()) {
                                                    // getJSONArray throws JSONException when content is
                                                    // an object or a scalar, so only a real array
                                                    // reaches the success callback.
                                                    val contentArray = resultObject.getJSONArray("content")
                                                    if (contentArray != null) {
                                                        result.add(contentArray)
                                                        // Example: status NET_GET_SUCCESS, total "3" and
                                                        // content [a,b,c] produce onResult([3, [a,b,c]],
                                                        // msg, NET_GET_SUCCESS).
                                                        callback.onResult(result, msg, NetInfo.NET_GET_SUCCESS)
                                                    } else
                                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                                } else
                                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            } else
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                        // NET_EXIT_LOGIN is forwarded with an empty payload and
                                        // message, so the caller branches on the code alone.
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        else -> if ("" != msg)
                                            // Any other status uses the server msg as both payload
                                            // and message under NET_GET_FAIL; with no msg it drops
                                            // to NET_DATA_ERROR.
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            } else
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        } catch (e: JSONException) {
                            // Invalid JSON, a non-numeric status, a missing total or a non-array
                            // content all land here and are reported as NET_DATA_ERROR with an
                            // empty payload and message.
                            e.printStackTrace()
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }

    /**
     * Uses the same request and reply handling as getActivations but against the
     * checkActivationAccount action, and the reply carries no list data.
     */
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
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = resultObject.getInt("status")
                                    val msg = resultObject.optString("msg", "")
                                    when (status) {
                                        // Success here is recognised by NET_OPERATION_SUCCESS, not
                                        // NET_GET_SUCCESS, and its payload is the empty string
                                        // with only msg filled in.
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        else -> if ("" != msg)
                                            // As in getActivations, a non-success status with a
                                            // message becomes NET_GET_FAIL, carrying msg as both
                                            // payload and message.
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            } else
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        } catch (e: JSONException) {
                            // Invalid JSON or a non-numeric status ends here as NET_DATA_ERROR
                            // with an empty payload and message.
                            e.printStackTrace()
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }
}
