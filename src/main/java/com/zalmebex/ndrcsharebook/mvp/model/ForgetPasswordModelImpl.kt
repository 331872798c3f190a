/*
 * Sends the three password-recovery requests as form POSTs and turns each JSON reply into one
 * callback invocation. Each method builds its own URL with the token from Utils, posts the
 * caller's params, sends transport failures to netOnErrorInfo and parses the body inline in its
 * own onResponse. The parsing follows one pattern in all three. An exit-login status and the
 * method's own success statuses are passed through, and any other status gives NET_GET_FAIL with
 * msg, or NET_DATA_ERROR with the body when msg is empty. Only getManagerPhone returns data beyond
 * msg: the phone taken from the reply's content object.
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
import java.util.HashMap

class ForgetPasswordModelImpl : ForgetPasswordModel {

    /**
     * Only forwards to the BaseModel default; the onError of each request passes its URL here.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Success is recognised by NET_GET_SUCCESS and reports only msg; the first callback argument
     * is left empty.
     */
    override fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=Sms&a=yzm" + Utils().getToken()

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
                            // A body for which Utils.isTextNull returns false is not parsed and is
                            // reported as NET_DATA_ERROR with the body, or an empty string for
                            // null.
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                if (json.has("status")) {
                                    val status = json.getInt("status")
                                    var msg = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }

                                    // The exit-login case sends empty strings for both payload and
                                    // message, so the server's msg is dropped for it.
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_GET_SUCCESS -> callback.onResult("", msg, NetInfo.NET_GET_SUCCESS)
                                        else -> {
                                            // A non-empty msg is sent as both payload and message
                                            // with NET_GET_FAIL; an empty one makes the whole body
                                            // the payload with NET_DATA_ERROR.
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
     * Submits the password reset; unlike getAuthCode, success here is NET_OPERATION_SUCCESS, and
     * two more statuses reach the caller together with msg.
     */
    override fun findPass(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=User&a=forgetpwd" + Utils().getToken()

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

                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        // Status 18 is forwarded with the literal code 18 instead
                                        // of a NetInfo constant, so the caller must compare
                                        // against that same number.
                                        18 -> callback.onResult("", msg, 18)
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        // NET_INCORRECT_PASS_FORMAT is passed through with msg and
                                        // an empty payload, so the caller can show the server's
                                        // wording.
                                        NetInfo.NET_INCORRECT_PASS_FORMAT -> callback.onResult("", msg, NetInfo.NET_INCORRECT_PASS_FORMAT)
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
     * On success the phone number itself is the first callback argument, unlike the other two
     * requests.
     */
    override fun getManagerPhone(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=User&a=OfficePhoneByEmail" + Utils().getToken()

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
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_GET_SUCCESS -> {
                                            if (json.has("content")) {
                                                // content is read with getString and parsed again as
                                                // an object; content that does not yield a JSON
                                                // object throws and ends as NET_DATA_ERROR.
                                                val contentJson = JSONObject(json.getString("content"))
                                                // Example: content {"phone":"p"} with msg "ok" gives
                                                // onResult("p","ok",NET_GET_SUCCESS); content
                                                // without phone gives
                                                // onResult("ok","ok",NET_GET_FAIL).
                                                if (contentJson.has("phone")) {
                                                    callback.onResult(contentJson.getString("phone"), msg, NetInfo.NET_GET_SUCCESS)
                                                } else {
                                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                                }
                                            } else {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            }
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
