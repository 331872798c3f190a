/*
 * Fetches the reading list by posting the caller's parameters to the reading endpoint, with the
 * token string appended to the address. The outcome goes out through one callback.onResult call
 * carrying data, the server's msg and a NetInfo code. Network failures go to netOnErrorInfo. The
 * handling matches the book-type model except on success: the reply is mapped to
 * MainBooksResponse, and the callback receives a two-item list holding the page count first and
 * the content second.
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

import java.util.ArrayList
import java.util.HashMap

class BorrowingModelImpl : BorrowingModel {
    override fun getBooks(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://books.example:8081/center?m=App&c=User&a=reading"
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
                    // The body is parsed only when Utils.isTextNull returns true. Any other body,
                    // including null (sent as ""), comes back as NET_DATA_ERROR.
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            val info = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                NetInfo.NET_GET_SUCCESS -> {
                                    val booksResponse = Gson().fromJson(response, MainBooksResponse::class.java)
                                    // total is trimmed and parsed, and a missing total counts as
                                    // 1. For example, a total of " 4 " gives 4, and no total gives
                                    // 1.
                                    val pageNum = (booksResponse.total?.trim() ?: "1").toInt()
                                    val content = booksResponse.content
                                    // An absent or empty content list is returned as the raw body
                                    // with NET_DATA_ERROR, so an empty list never reaches callers
                                    // as success.
                                    if (content != null && !content.isEmpty()) {
                                        // Receivers must read index 0 as the Int page count and
                                        // index 1 as the content. The list is typed Any so it can
                                        // hold both.
                                        val result = ArrayList<Any>()
                                        result.add(pageNum)
                                        result.add(content)
                                        callback.onResult(result, info, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        callback.onResult(response ?: "", info, NetInfo.NET_DATA_ERROR)
                                    }
                                }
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
}
