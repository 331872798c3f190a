/*
 * Loads a user's detailed info from the User UserDetailInfo action and returns the content of a
 * MailListUserResponse. The flow matches getUserInfo in the profile model: a token-suffixed URL, a
 * JSONObject check of status and msg, a Gson parse on NET_GET_SUCCESS, and a raw-reply
 * NET_DATA_ERROR for anything malformed.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.maillist.MailListUserResponse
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

class UserMailListInfoModelImpl : UserMailListInfoModel {

    /**
     * The caller's params are posted unchanged; nothing here adds keys or checks them.
     */
    override fun getData(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=User&a=UserDetailInfo" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        // The body is parsed only when Utils.isTextNull returns true. Otherwise
                        // the raw text, or an empty string for null, comes back with
                        // NET_DATA_ERROR.
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                            else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    // Exit-login produces empty data and an empty message with
                                    // code 2.
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult(
                                        "",
                                        "",
                                        2
                                    )
                                    NetInfo.NET_GET_SUCCESS -> {
                                        // The reply is mapped onto MailListUserResponse, and only
                                        // its content field is handed on.
                                        val myUserInfoResponse = Gson().fromJson(
                                            resp,
                                            MailListUserResponse::class.java
                                        )
                                        val myUserInfo = myUserInfoResponse.content
                                        // Success without content is downgraded to NET_DATA_ERROR
                                        // with the raw reply, so NET_GET_SUCCESS always carries a
                                        // non-null object.
                                        if (myUserInfo == null)
                                            callback.onResult(
                                                resp ?: "",
                                                msg,
                                                NetInfo.NET_DATA_ERROR
                                            )
                                        else
                                            callback.onResult(myUserInfo, msg, NetInfo.NET_GET_SUCCESS)
                                    }
                                    else -> if (msg != "")
                                        // Any other status with a non-empty msg sends msg as both
                                        // data and message under NET_GET_FAIL. An empty msg sends
                                        // the raw reply with NET_DATA_ERROR.
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    else
                                        callback.onResult(
                                            resp ?: "",
                                            msg,
                                            NetInfo.NET_DATA_ERROR
                                        )
                                }
                            }
                        } else callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A missing msg, a non-numeric status or bad JSON all land here and return
                        // the raw reply as data.
                        callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }
}
