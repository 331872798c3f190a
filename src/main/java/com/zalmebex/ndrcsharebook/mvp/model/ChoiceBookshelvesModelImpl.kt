/*
 * Issues two POST requests, one for the shujianlist list and one for book_hs, each with the
 * caller's params and the token appended to the URL. Both share one response path: log the body,
 * require a status field, then map the status to a NetInfo code passed to Callback.onResult. The
 * list call also deserializes the whole body with Gson into BookshelvessResponse and hands over
 * its content only when it is non-empty. Transport failures go to netOnErrorInfo, and JSON
 * problems become NET_DATA_ERROR with the raw body.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvessResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ChoiceBookshelvesModelImpl : ChoiceBookshelvesModel {

    /**
     * Reaches the ChoiceBookshelvesModel override, which itself defers to BaseModel's default
     * body.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ChoiceBookshelvesModel>.netOnErrorInfo(value, e, callback)
    }

    override fun getBookshelvesList(params: HashMap<String, String>, callback: BaseModel.Callback) {

        // Token text is appended directly, without a separator.
        val url = "http://sharebook.example:8081/center?m=App&c=Book&a=shujianlist" + Utils().getToken()

        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("$url" + "_response: $response")
                try {
                    if (Utils.isTextNull(response)) {

                        val json = JSONObject(response)

                        // Checked first so that a missing status reports NET_DATA_ERROR without
                        // going through the exception path. The outcome matches the catch below.
                        if (!json.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }

                        val status = json.getInt("status")
                        val msg = json.optString("msg", "")

                        when (status) {

                            NetInfo.NET_EXIT_LOGIN -> {
                                callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            }
                            NetInfo.NET_GET_SUCCESS -> {
                                // The body is parsed a second time, now by Gson, so only this
                                // success branch depends on BookshelvessResponse matching the
                                // reply's shape.
                                val obj = Gson().fromJson(response, BookshelvessResponse::class.java)
                                // A success status with null or empty content is downgraded to
                                // NET_DATA_ERROR with the raw body. In this method,
                                // NET_GET_SUCCESS therefore always comes with non-empty content.
                                if (obj?.content == null || obj.content!!.isEmpty()) {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                callback.onResult(obj.content!!, msg, NetInfo.NET_GET_SUCCESS)
                            }
                            else -> {
                                // An unrecognized status with msg "none" gives onResult("none",
                                // "none", NET_GET_FAIL). The same status without msg gives the raw
                                // body with NET_DATA_ERROR.
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
     * Follows the same request and status handling as getBookshelvesList, except that success is
     * NET_OPERATION_SUCCESS carrying msg with empty data.
     */
    override fun returnBook(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=Book&a=book_hs" + Utils().getToken()

        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("$url" + "_response: $response")
                try {
                    // Bodies rejected by Utils.isTextNull skip parsing and are reported as
                    // NET_DATA_ERROR with the raw text.
                    if (Utils.isTextNull(response)) {

                        val json = JSONObject(response)

                        if (!json.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }

                        val status = json.getInt("status")
                        val msg = json.optString("msg", "")

                        when (status) {

                            // Exit-login is reported with empty data and message, ahead of the
                            // success case.
                            NetInfo.NET_EXIT_LOGIN -> {
                                callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            }
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                            }
                            else -> {
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
