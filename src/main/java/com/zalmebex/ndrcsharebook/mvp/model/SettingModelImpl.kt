/*
 * Saves push settings by posting params to a fixed URL with Utils().getToken() appended, then maps
 * the JSON reply onto one callback.onResult call. Only "status" and "msg" are read, and no body
 * data is parsed. Success passes empty data plus the server message, and failures pass either the
 * message or the raw reply.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class SettingModelImpl : SettingModel{
    override fun setJPush(params: java.util.HashMap<String, String>, callback: BaseModel.Callback) {
        // The token is concatenated onto the end of the query with no separator added here.
        val url = "http://library.example:8081/center?m=App&c=User&a=tuisong" + Utils().getToken()
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // Connection and HTTP errors are handed to netOnErrorInfo and never reach the
                    // status checks.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(url + "_response: " + response)
                        try {
                            // A false result from Utils.isTextNull skips parsing and returns the
                            // raw text as NET_DATA_ERROR.
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    // A missing "msg" or a non-integer "status" raises
                                    // JSONException, which is handled by the catch at the end.
                                    var resultInfo = jsonObject.getString("msg")
                                    if (resultInfo == null){
                                        resultInfo = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            // A successful save returns empty data, with the
                                            // server's msg as info.
                                            callback.onResult("", resultInfo, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            // A failure with a message is reported under
                                            // NET_GET_FAIL. With an empty message, the raw reply
                                            // is returned under NET_DATA_ERROR instead.
                                            if (resultInfo != ""){
                                                callback.onResult(resultInfo, resultInfo, NetInfo.NET_GET_FAIL)
                                            }else{
                                                callback.onResult(response ?: "", resultInfo, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            // An unparseable reply is returned raw under NET_DATA_ERROR with empty
                            // info.
                            e.printStackTrace()
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    }

                })
    }
}
