/*
 * Loads the search condition data and the second-level unit list from the backend. Both methods
 * POST the caller's params to a fixed endpoint with Utils().token appended to the URL. Each parses
 * the reply with the same status dispatch: missing status, then NET_EXIT_LOGIN, then
 * NET_GET_SUCCESS, then any other code. On success each hands SearchAllItemResponse.content to
 * BaseModel.Callback.onResult. The two methods differ only in endpoint and in how strictly the
 * success payload is checked, and no state is kept between calls.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.search.SearchAllItemResponse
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
class MainSearchContentModelImpl : MainSearchContentModel {

    /**
     * 从服务器加载搜索条件数据
     */
    override fun getAllChannelList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://api.example:8081/center?m=App&c=Channel&a=SearchParamData"
        // The token is concatenated directly onto the path, and the request uses this url while
        // the log lines use path.
        val url = path + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // Failures before any body arrives are handed to netOnErrorInfo together with the
                // full URL.
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // 日志中不输出 token
                LogUtils.e(path + "_response: " + response)
                try {
                    //非空判断
                    if (Utils.isTextNull(response)) {
                        // The JSONObject is built only to inspect status and msg; the typed
                        // payload is parsed separately with Gson further down.
                        val jsonObject = JSONObject(response)
                        //判断是否有状态码
                        if (!jsonObject.has("status")) {
                            // A reply without status is forwarded as raw text in the data slot,
                            // flagged NET_DATA_ERROR.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            //判断状态码值
                            val status = jsonObject.getInt("status")
                            val msg = jsonObject.optString("msg", "")
                            // NET_EXIT_LOGIN carries no data or message, so the receiver can act
                            // on the code alone.
                            when (status) {
                            //异常
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            //请求成功
                                NetInfo.NET_GET_SUCCESS -> {
                                    val returnJson = Gson().fromJson(response, SearchAllItemResponse::class.java)
                                    //非空判断
                                    if (null != returnJson.content) {
                                        // This branch checks only that content is non-null, so an
                                        // empty result set still counts as NET_GET_SUCCESS, unlike
                                        // getSecondChannelData.
                                        callback.onResult(returnJson.content!!, msg!!, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            //服务器异常
                                else -> if (msg != "") {
                                    // An unrecognized status with a non-empty msg sends msg as
                                    // both data and message with NET_GET_FAIL; with an empty msg
                                    // it becomes NET_DATA_ERROR.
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
                    // A malformed body or a non-integer status ends here and is reported as
                    // NET_DATA_ERROR with empty data.
                    e.printStackTrace()
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**
     * 获取二级单位的列表
     */
    override fun getSecondChannelData(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Same flow as getAllChannelList against the ByOffice endpoint, with a stricter success
        // check.
        val path = "http://api.example:8081/center?m=App&c=Channel&a=ByOffice"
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
                            when (status) {
                            //异常
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            //请求成功
                                NetInfo.NET_GET_SUCCESS -> {
                                    // The same SearchAllItemResponse type is reused; here content
                                    // must also carry a channelList that is non-null and
                                    // non-empty.
                                    val special = Gson().fromJson(response, SearchAllItemResponse::class.java)
                                    //非空判断
                                    if (null != special.content && null != special.content?.channelList && special.content?.channelList!!.isNotEmpty()) {
                                        // The whole content object is forwarded, not just
                                        // channelList, so the receiver gets the same shape as from
                                        // getAllChannelList.
                                        callback.onResult(special.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        // Null content, a missing channelList or an empty
                                        // channelList all collapse into NET_DATA_ERROR with the
                                        // server's msg.
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            //服务器异常
                                else -> if (msg != "") {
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
}
