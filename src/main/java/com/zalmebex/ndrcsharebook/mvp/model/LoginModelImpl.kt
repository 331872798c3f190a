/*
 * Sends the login screen's requests as form POSTs. One request reads whether registration is open,
 * and the other submits the login form and returns the user data. Both append the Utils token to
 * their URL, send transport failures to netOnErrorInfo and parse the reply inline.
 * getRegisterStatus reports only the server's msg on success. saveMainUserInfo maps the whole body
 * with Gson into UserResponse and hands its content to the callback. On failure, saveMainUserInfo
 * sends an empty payload, whereas getRegisterStatus sends the raw body.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.user.UserResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class LoginModelImpl : LoginModel {

    /**
     * Only forwards to the BaseModel default; the onError handlers of both requests pass their URL
     * as value.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Success is NET_GET_SUCCESS with an empty payload, so the caller receives only msg and the
     * code, not any other field of the reply.
     */
    override fun getRegisterStatus(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=User&a=RegisterOpenMethod" + Utils().getToken()

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: " + response)
                        try {
                            // Parsing happens only when Utils.isTextNull returns true; any other
                            // body, like a reply without status, is returned raw with
                            // NET_DATA_ERROR.
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                if (json.has("status")) {
                                    val status = json.getInt("status")
                                    var msg = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_GET_SUCCESS -> callback.onResult("", msg, NetInfo.NET_GET_SUCCESS)
                                        else -> {
                                            // Example: an unmatched status with msg "x" gives
                                            // onResult("x","x",NET_GET_FAIL).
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
     * Posts params to the login action; on NET_LOGIN_SUCCESS the reply's content is returned as
     * the payload.
     */
    override fun saveMainUserInfo(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=User&a=login" + Utils().getToken()

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                if (json.has("status")) {
                                    val status = json.getInt("status")
                                    var msg = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }

                                    // There is no NET_EXIT_LOGIN branch here, so that status falls
                                    // into the else branch like any other unmatched code.
                                    when (status) {
                                        NetInfo.NET_LOGIN_SUCCESS -> {
                                            // The body is parsed a second time with Gson so that
                                            // content maps to UserResponse's own field type; a
                                            // null or absent content becomes NET_DATA_ERROR, with
                                            // msg kept.
                                            val resp = Gson().fromJson(response, UserResponse::class.java)
                                            val content = resp.content
                                            if (content != null) {
                                                callback.onResult(content, msg, NetInfo.NET_LOGIN_SUCCESS)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        // An account-activation failure is passed through with msg
                                        // and an empty payload, so the caller can tell it apart
                                        // from other failures.
                                        NetInfo.NET_LOGIN_FAIL_ACTIVATE_ACCOUNT -> callback.onResult("", msg, NetInfo.NET_LOGIN_FAIL_ACTIVATE_ACCOUNT)
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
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
