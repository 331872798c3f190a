/*
 * Fetches the service classification list, the book category list and update information from the
 * backend. Each method POSTs the caller's params to a fixed endpoint whose URL has Utils().token
 * appended, then runs one shared response pipeline. Transport failures go to netOnErrorInfo. A
 * body is checked for a status field and dispatched on its value, and on success it is
 * deserialized with Gson into a typed response whose content is handed to
 * BaseModel.Callback.onResult along with a message and a NetInfo code. The class keeps no fields,
 * so the three methods are independent and can be called in any order.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookSortsResponse
import com.zalmebex.ndrcsharebook.model.main.ServiceClassificationResponse
import com.zalmebex.ndrcsharebook.model.update.UpdateResponse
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
class MainModelImpl : MainModel {

    /**
     * 获取服务分类列表
     */
    override fun getSCList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The request URL is this path plus Utils().token, joined by plain concatenation with no
        // separator added; path alone is kept separately so the logging below can use it.
        val path = "http://api.example:8081/center?m=App&c=ChannelItem&a=List"
        val url = path + Utils().token
        // params become POST form fields, and the request runs asynchronously, answering through
        // the StringCallback overrides below rather than returning a value.
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            // On a network or HTTP failure no body is read; reporting is delegated to
            // netOnErrorInfo with the full URL and the exception, which may be null.
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // 日志中不输出 token
                LogUtils.e(path + "_response: " + response)
                // Only JSONException is caught here. It covers a body that is not a JSON object
                // and a status that getInt cannot read as an int, and both cases end as
                // NET_DATA_ERROR.
                try {
                    //非空判断
                    if (Utils.isTextNull(response)) {
                        // The body is parsed only when Utils.isTextNull(response) returns true;
                        // otherwise the outer else branch reports NET_DATA_ERROR with empty data
                        // and message.
                        val jsonObject = JSONObject(response)
                        //判断是否有状态码
                        if (!jsonObject.has("status")) {
                            // Without a status key, the raw body itself is passed back as the
                            // data, or an empty string if response were null, still flagged
                            // NET_DATA_ERROR.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            //判断状态码值
                            val status = jsonObject.getInt("status")
                            // msg falls back to an empty string when absent, and the else branch
                            // below uses that emptiness to choose between NET_GET_FAIL and
                            // NET_DATA_ERROR.
                            val msg = jsonObject.optString("msg", "")
                            // Dispatch order: NET_EXIT_LOGIN forwards no data or message,
                            // NET_GET_SUCCESS parses the payload, and every other status value
                            // falls through to the message check.
                            when (status) {
                            //异常
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            //请求成功
                                NetInfo.NET_GET_SUCCESS -> {
                                    // The whole body is deserialized a second time with Gson into
                                    // ServiceClassificationResponse, and only its content field is
                                    // forwarded.
                                    val serviceClassificationResponse =
                                            Gson().fromJson(response, ServiceClassificationResponse::class.java)
                                    //非空判断
                                    if (null != serviceClassificationResponse.content && serviceClassificationResponse.content!!.isNotEmpty()) {
                                        // Success requires content to be non-null and non-empty;
                                        // an empty list from the server becomes NET_DATA_ERROR
                                        // rather than an empty success.
                                        callback.onResult(serviceClassificationResponse.content!!, msg!!, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            //服务器异常
                                else -> if (msg != "") {
                                    // A non-empty msg is sent as both data and message with
                                    // NET_GET_FAIL. For example, an unrecognized status with msg
                                    // "busy" yields onResult("busy", "busy", NET_GET_FAIL).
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
                    // After a parse failure the callback still receives an answer, with empty data
                    // and message.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**
     * 获取分类列表
     */
    override fun getBookType(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Same pipeline as getSCList against a different endpoint; only the deserialized response
        // type differs.
        val path = "http://api.example:8081/center?m=App&c=Book&a=morepage_paixu"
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
                                    // BorrowBookSortsResponse content must be non-null and
                                    // non-empty to count as NET_GET_SUCCESS; otherwise the
                                    // server's msg is passed with NET_DATA_ERROR.
                                    val borrowBookSortsResponse =
                                            Gson().fromJson(response, BorrowBookSortsResponse::class.java)
                                    //非空判断
                                    if (null != borrowBookSortsResponse.content && borrowBookSortsResponse.content!!.isNotEmpty()) {
                                        callback.onResult(borrowBookSortsResponse.content!!, msg!!, NetInfo.NET_GET_SUCCESS)
                                    } else {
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

    /**
     * 检查更新
     */
    override fun checkUpdate(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Shares the status dispatch of the methods above, but on success it builds a list of
        // version numbers instead of forwarding content directly.
        val path = "http://api.example:8081/center?m=App&c=User&a=an_update"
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
                                    val updateResponse = Gson().fromJson(response, UpdateResponse::class.java)
                                    val updateBean = updateResponse.content
                                    // Success needs a content object and a non-null versionCode,
                                    // and both that value and Utils.version must pass Utils.isNum
                                    // before either is parsed with Integer.parseInt.
                                    if (null != updateBean && null != updateBean.versionCode
                                            && Utils.isNum(updateBean.versionCode!!) && Utils.isNum(Utils.version)) {
                                        //获取最新版本号
                                        val newVersionCode = Integer.parseInt(updateBean.versionCode!!)
                                        //获取当前版本号
                                        val currentVersionCode = Integer.parseInt(Utils.version)
                                        // The data is a three-element list in fixed order: index 0
                                        // is the server's version code, index 1 is the installed
                                        // version code, and index 2 is the raw response string.
                                        // For example, versionCode "12" with Utils.version "10"
                                        // gives [12, 10, body]. Reordering these changes what each
                                        // index means.
                                        val list: MutableList<Any> = ArrayList()
                                        list.add(newVersionCode)
                                        list.add(currentVersionCode)
                                        list.add(response!!)
                                        callback.onResult(list, msg!!, NetInfo.NET_GET_SUCCESS)
                                    } else {
                                        // Missing or non-numeric version data is logged and
                                        // reported as NET_DATA_ERROR. The two codes are never
                                        // compared in this method.
                                        LogUtils.e("-----版本号解析错误")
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
