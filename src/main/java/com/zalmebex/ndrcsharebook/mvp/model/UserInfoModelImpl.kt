/*
 * Sends profile updates to the Center actions and fetches the user's details from them.
 * changeUserInfo posts params plus a multipart image and, on success, returns the trimmed URL from
 * the reply's content. getUserInfo returns the parsed content object itself. Both methods first
 * read the reply as a JSONObject for status and msg, then on success read it again with Gson into
 * MyUserInfoResponse. Unlike the unit-search model, most failure paths here hand the raw reply
 * back as data along with NET_DATA_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.my.MyUserInfoResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class UserInfoModelImpl : UserInfoModel {
    /**
     * The upload always goes out as form part "img" named "head.png", whatever the file's own name
     * or type.
     */
    override fun changeUserInfo(
        file: File,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url = "http://sharebook.example:8081/center?m=App&c=Center&a=Update" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .addFile("img", "head.png", file)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        // When Utils.isTextNull returns false, the raw reply is returned as data
                        // with NET_DATA_ERROR, or an empty string if the reply is null.
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                            else {
                                // getInt throws JSONException for a missing or non-numeric status,
                                // and the catch below then reports the raw reply.
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS -> {
                                        // Gson reads the same text again, so fields other than
                                        // status and msg come only from MyUserInfoResponse's
                                        // mapping.
                                        val myUserInfoResponse = Gson().fromJson(
                                            resp,
                                            MyUserInfoResponse::class.java
                                        )
                                        // When Utils.isTextNull accepts content?.url, the URL is
                                        // trimmed, so " /img/a.png " reaches the caller as
                                        // "/img/a.png". Otherwise the whole raw reply is sent with
                                        // NET_DATA_ERROR, even though the server reported success.
                                        if (Utils.isTextNull(myUserInfoResponse.content?.url))
                                            callback.onResult(
                                                myUserInfoResponse.content?.url!!.trim(),
                                                msg,
                                                NetInfo.NET_OPERATION_SUCCESS
                                            )
                                        else
                                            callback.onResult(
                                                resp ?: "",
                                                msg,
                                                NetInfo.NET_DATA_ERROR
                                            )
                                    }
                                    // An exit-login status is reported with empty data and message
                                    // and the numeric code 2.
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult(
                                        "",
                                        "",
                                        2
                                    )
                                    else -> if (msg != "")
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
                        // Parse failures still pass the raw reply text back, so the caller
                        // receives exactly what the server sent.
                        callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }

    /**
     * Posts params to UserDetail. On NET_GET_SUCCESS it hands back the deserialized content object
     * rather than the whole response wrapper.
     */
    override fun getUserInfo(
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url = "http://sharebook.example:8081/center?m=App&c=Center&a=UserDetail" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                            else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    // Exit-login is matched first here and reported with code 2
                                    // and empty strings.
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult(
                                        "",
                                        "",
                                        2
                                    )
                                    NetInfo.NET_GET_SUCCESS -> {
                                        val myUserInfoResponse = Gson().fromJson(
                                            resp,
                                            MyUserInfoResponse::class.java
                                        )
                                        val myUserInfo = myUserInfoResponse.content
                                        // A success reply without content becomes NET_DATA_ERROR
                                        // carrying the raw reply, so a success code never comes
                                        // with a null user object.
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
                        callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }
}
