/*
 * Loads the hot and history search lists and clears the search history through two backend
 * endpoints. Both methods POST the caller's params to a URL built from a fixed path plus
 * Utils().token. Both check the reply for a status field before acting on it, and report through
 * BaseModel.Callback.onResult with data, message and a NetInfo code. getList deserializes a
 * HotAndHistorySeaItemResponse on NET_GET_SUCCESS, while clearHistory reads no payload and treats
 * NET_OPERATION_SUCCESS as its success code. No state is shared between the two.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.search.HotAndHistorySeaItemResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class MainSearchModelImpl : MainSearchModel {

    /**
     * 获取热门和历史搜索数据
     */
    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://api.example:8081/center?m=App&c=Book&a=keyword_list"
        // The URL is path plus Utils().token by direct concatenation; the log line below uses path
        // only.
        val url = path + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // Transport failures skip all body handling and go to netOnErrorInfo with the full
                // URL and the possibly null exception.
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // 日志中不输出 token
                LogUtils.e(path + "_response: " + response)
                try {
                    //非空判断
                    if (Utils.isTextNull(response)) {
                        // The body is parsed only after Utils.isTextNull(response) returns true;
                        // otherwise the outer else reports NET_DATA_ERROR.
                        val jsonObject = JSONObject(response)
                        //判断是否有状态码
                        if (!jsonObject.has("status")) {
                            // A reply with no status key returns the raw body as data, flagged
                            // NET_DATA_ERROR.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            //判断状态码值
                            val status = jsonObject.getInt("status")
                            val msg = jsonObject.optString("msg", "")
                            when (status) {
                            //异常
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            //请求成功
                                NetInfo.NET_GET_SUCCESS -> {
                                    // The body is parsed again with Gson into
                                    // HotAndHistorySeaItemResponse; only content is passed on.
                                    val returnJson = Gson().fromJson(response, HotAndHistorySeaItemResponse::class.java)
                                    //非空判断
                                    if (null != returnJson.content) {
                                        // Any non-null content counts as success, even if both
                                        // lists inside it are empty.
                                        callback.onResult(returnJson.content!!, msg!!, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            //服务器异常
                                else -> if (msg != "") {
                                    // For an unknown status, a non-empty msg is forwarded as both
                                    // data and message with NET_GET_FAIL; an empty msg becomes
                                    // NET_DATA_ERROR.
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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
     * 清除历史记录
     */
    override fun clearHistory(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Clearing history reuses the same parse and error flow but expects no content in the
        // reply.
        val path = "http://api.example:8081/center?m=App&c=Public&a=CleanSearch"
        val url = path + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // 日志中不输出 token
                LogUtils.e(path + "_response: " + response)
                try {
                    //非空判断
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        //判断是否有状态码
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            //判断状态码值
                            val status = jsonObject.getInt("status")
                            val msg = jsonObject.optString("msg", "")
                            // Success here is NET_OPERATION_SUCCESS with empty data and the
                            // server's msg; NET_EXIT_LOGIN is still checked first.
                            when (status) {
                            //异常
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            //清除成功
                                NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                            //服务器异常
                                else -> if (msg != "") {
                                    // Any other status, with a non-empty msg, is reported as
                                    // NET_GET_FAIL carrying msg as both data and message.
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A body that is not a JSON object, or a status that is not an int, is
                    // reported as NET_DATA_ERROR with empty data and message.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
