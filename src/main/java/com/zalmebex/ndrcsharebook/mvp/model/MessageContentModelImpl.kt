/*
 * Posts form parameters to two server endpoints, one returning a single message's detail and one
 * for a video play request, and turns each JSON reply into one BaseModel.Callback.onResult call
 * carrying data, message text and a NetInfo code. Both requests build the URL from a fixed path
 * followed by the token of a new Utils instance, and send it through OkHttpUtils. Transport
 * failures go to netOnErrorInfo. Replies are checked in the same order: a test on the body, then
 * whether "status" is present, then a branch on the status value. JSON parse errors are reported
 * as NET_DATA_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.model.message.MCItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class MessageContentModelImpl : MessageContentModel{

    /**
     * Only forwards to the BaseModel default, so both request callbacks share whatever error
     * reporting that default gives.
     */
    override fun netOnErrorInfo(value: String, e: java.lang.Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * On NET_GET_SUCCESS the data is a list whose first element is the Int total and whose second
     * is an MCItem built from the "content" object; every other outcome passes a String as data.
     */
    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://library.example:8081/center?m=App&c=User&a=messageDetail"
        // The token is concatenated directly after the final query value, with no separator added
        // here.
        val url = path + Utils().token
        OkHttpUtils.post()
            .url(url)
            .params(params)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception?, id: Int) {
                    netOnErrorInfo(url,e, callback)
                }
                override fun onResponse(response: String?, id: Int) {
                    // Logged under the bare path, so the token appended to the URL is not written
                    // to the log.
                    LogUtils.e(path + "_response: " + response)
                    try {

                        // Parsing continues only when Utils.isTextNull returns true for the body;
                        // otherwise the result is NET_DATA_ERROR with empty strings.
                        if (Utils.isTextNull(response)) {
                            // response 不为空
                            val jsonObject = JSONObject(response)
                            // Without "status" the raw body is handed back as data, with an empty
                            // message.
                            if (!jsonObject.has("status")) {

                                // "status" 不在 response 中
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)

                            } else {
                                val status = jsonObject.getInt("status")
                                // getString throws JSONException when "msg" is absent, so even a
                                // success reply lacking it ends in the catch as NET_DATA_ERROR.
                                var msg = jsonObject.getString("msg")
                                if (msg == null) {
                                    msg = ""
                                }
                                when (status) {
                                    // The login-exit code is forwarded with empty data and
                                    // message, dropping the server's msg.
                                    NetInfo.NET_EXIT_LOGIN -> {

                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)

                                    }
                                    NetInfo.NET_GET_SUCCESS -> {

                                        // The "content" value is read as a string and trimmed only
                                        // for the Utils.isTextNull test; the MCItem is then built
                                        // from the same key read as an object, which throws
                                        // JSONException if it is not one.
                                        if (jsonObject.has("content")
                                            && (Utils.isTextNull(jsonObject.getString("content").trim()))) {

                                            // response 中包含 "content"

                                            val mCItem = MCItem(jsonObject.getJSONObject("content"))

                                            val total: Int
                                            if (jsonObject.has("total")) {
                                                // Example: "total": " 12 " trims and converts to 12;
                                                // without the key the total defaults to 1.
                                                total = jsonObject.getString("total").trim().toInt()
                                            } else {
                                                total = 1
                                            }
                                            // Callers read by position: index 0 is the total,
                                            // index 1 the MCItem.
                                            val resultLt = ArrayList<Any>()
                                            resultLt.add(total)
                                            resultLt.add(mCItem)

                                            callback.onResult(resultLt, msg, NetInfo.NET_GET_SUCCESS)

                                        } else {

                                            // response 中不包含 "content"
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

                                        }
                                    }
                                    else -> {
                                        // For any other status, a non-empty msg becomes both data
                                        // and message under NET_GET_FAIL, while an empty one gives
                                        // NET_DATA_ERROR.
                                        if (msg != "") {

                                            //有错误信息
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)

                                        } else {

                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

                                        }
                                    }
                                }
                            }
                        } else {

                            // response 为空
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)

                        }

                    } catch (e: JSONException) {
                        // Any JSON error from parsing or key lookups lands here and is reported as
                        // a data error with no message.
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }

    /**
     * The success branch matches NET_OPERATION_SUCCESS rather than NET_GET_SUCCESS and returns no
     * data, only the server's msg.
     */
    override fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://library.example:8081/center?m=App&c=Video&a=Play"
        val url = path + Utils().token
        OkHttpUtils.post()
            .url(url)
            .params(params)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception?, id: Int) {
                    netOnErrorInfo(url,e, callback)
                }
                override fun onResponse(response: String?, id: Int) {
                    LogUtils.e(path + "_response: " + response)
                    try {

                        if (Utils.isTextNull(response)) {
                            // response 不为空
                            val jsonObject = JSONObject(response)
                            if (!jsonObject.has("status")) {

                                // "status" 不在 response 中
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)

                            } else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) {
                                    msg = ""
                                }
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN -> {

                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)

                                    }
                                    NetInfo.NET_OPERATION_SUCCESS -> {

                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)

                                    }
                                    else -> {
                                        if (msg != "") {

                                            //有错误信息
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)

                                        } else {

                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

                                        }
                                    }
                                }
                            }
                        } else {

                            // response 为空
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
