/*
 * Posts form parameters to the message list endpoint and reports the JSON reply through one
 * BaseModel.Callback.onResult call. The URL is the fixed path plus the token of a new Utils
 * instance, and transport errors go to netOnErrorInfo. A reply is first probed with JSONObject for
 * "status" and "msg". On NET_GET_SUCCESS the whole body is parsed again with Gson into
 * MessagesResponse to obtain total and content.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.message.MessagesResponse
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

class MessageModelImpl : MessageModel{

    override fun netOnErrorInfo(value: String, e: java.lang.Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * On success the data is a list holding the Int total at index 0 and the MessagesResponse
     * content at index 1.
     */
    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val path = "http://library.example:8081/center?m=App&c=User&a=messagelist"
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
                            // A body with no "status" is returned unchanged as data under
                            // NET_DATA_ERROR.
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
                                    NetInfo.NET_GET_SUCCESS -> {

                                        // The body is parsed a second time with Gson; the org.json
                                        // object is used only for status and msg.
                                        val messagesResponse = Gson().fromJson(response, MessagesResponse::class.java)

                                        // Integer.parseInt throws NumberFormatException for a null
                                        // or non-numeric total, which is caught below as a data
                                        // error; for example " 7 " trims to 7.
                                        val total: Int = Integer.parseInt(messagesResponse.total?.trim())

                                        // A null content yields NET_DATA_ERROR with the server
                                        // msg, even though total was already parsed.
                                        if (messagesResponse.content != null) {

                                            val resultLt = ArrayList<Any>()
                                            resultLt.add(total)
                                            resultLt.add(messagesResponse.content!!)

                                            // response 中包含 "content"
                                            callback.onResult(resultLt, msg, NetInfo.NET_GET_SUCCESS)

                                        } else {

                                            // response 中不包含 "content"
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
                                    else -> {
                                        // For other statuses, a non-empty msg is both data and
                                        // message under NET_GET_FAIL, while an empty msg means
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
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    } catch (e: NumberFormatException) {
                        // Reached when total is missing or not an integer; it is reported the same
                        // way as a JSON error.
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }
}
