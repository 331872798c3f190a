/*
 * Implements ActThinkingModel with four form POSTs to the Information endpoints of the center API:
 * YuGaoDetail, GetSignUser, GetVideosByPage and AddYuGaoComment. Each request appends the token
 * from Utils to the URL, logs the raw reply, and maps the JSON to a BaseModel.Callback.onResult
 * call that carries a value, the server's msg and a NetInfo code. The first three share one
 * decoding scheme and differ only in the Gson response class. addAsk instead treats
 * NET_COMMENT_SUCCESS as success and returns msg rather than decoded content. Request failures
 * skip parsing and go to netOnErrorInfo.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.comment.SubResponse
import com.zalmebex.ndrcsharebook.model.comment.SubVideoResponse
import com.zalmebex.ndrcsharebook.model.comment.YuGaoResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class ActThinkingModelImpl : ActThinkingModel {
    /**
     * Forwards to BaseModel's default, and all four requests report their failures through it.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Fetches from YuGaoDetail and hands back the content of the parsed YuGaoResponse. Unlike
     * ActChoiceDataModelImpl, any non-null content counts as success, with no emptiness check.
     */
    override fun getList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://api.example:8081/center?m=App&c=Information&a=YuGaoDetail" + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // The token is part of this URL, so error reports carry it even though the
                // response log leaves it out.
                this@ActThinkingModelImpl.netOnErrorInfo("http://api.example:8081/center?m=App&c=Information&a=YuGaoDetail" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // The token is left out of the log on purpose
                LogUtils.e("http://api.example:8081/center?m=App&c=Information&a=YuGaoDetail" + "_response: " + response)
                try {
                    // Bodies for which Utils.isTextNull returns false skip parsing and are
                    // returned raw with NET_DATA_ERROR.
                    if (Utils.isTextNull(response)) {
                        val obj = JSONObject(response)
                        // A reply without a status can't be classified, so the raw text goes back
                        // as a data error.
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        // getInt and getString throw JSONException when status can't be read as an
                        // int or msg is missing, and both cases land in the catch block as
                        // NET_DATA_ERROR.
                        var status = obj.getInt("status")
                        var msg = obj.getString("msg")
                        if (null == msg) {
                            msg = ""
                        }
                        // A NET_EXIT_LOGIN status returns only the code, with an empty value and
                        // message, whatever else the body holds.
                        when (status) {
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            NetInfo.NET_GET_SUCCESS -> {

                                // Once the status shows success, the body is parsed a second time,
                                // now with Gson.
                                val vo = Gson().fromJson(response, YuGaoResponse::class.java)
                                if (vo.content != null) {
                                    callback.onResult(vo.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                } else {
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                            else -> {
                                // Trace: {"status": <other code>, "msg": "closed"} gives
                                // onResult("closed", "closed", NET_GET_FAIL), while an empty msg
                                // gives the full raw body with NET_DATA_ERROR.
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                        }
                    } else {
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // printStackTrace only writes the trace; the caller still gets the raw body
                    // with NET_DATA_ERROR.
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }

        })
    }

    /**
     * Same request and decoding as getList, sent to GetSignUser, with SubResponse as the Gson
     * type.
     */
    override fun getList2(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://api.example:8081/center?m=App&c=Information&a=GetSignUser" + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                this@ActThinkingModelImpl.netOnErrorInfo("http://api.example:8081/center?m=App&c=Information&a=GetSignUser" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // The token is left out of the log on purpose
                LogUtils.e("http://api.example:8081/center?m=App&c=Information&a=GetSignUser" + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val obj = JSONObject(response)
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        var status = obj.getInt("status")
                        var msg = obj.getString("msg")
                        if (null == msg) {
                            msg = ""
                        }
                        when (status) {
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            NetInfo.NET_GET_SUCCESS -> {

                                // Only the content field of SubResponse reaches the caller, and a
                                // null content turns a success status into NET_DATA_ERROR.
                                val vo = Gson().fromJson(response, SubResponse::class.java)
                                if (vo.content != null) {
                                    callback.onResult(vo.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                } else {
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                            else -> {
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                        }
                    } else {
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }

        })
    }

    /**
     * Same flow against GetVideosByPage, decoded as SubVideoResponse. Any query values for this
     * endpoint come only from params; the method adds nothing but the token.
     */
    override fun getList3(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://api.example:8081/center?m=App&c=Information&a=GetVideosByPage" + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // Failures of this request are reported with the token-bearing URL, the same as
                // the other three.
                this@ActThinkingModelImpl.netOnErrorInfo("http://api.example:8081/center?m=App&c=Information&a=GetVideosByPage" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // The token is left out of the log on purpose
                LogUtils.e("----http://api.example:8081/center?m=App&c=Information&a=GetVideosByPage" + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val obj = JSONObject(response)
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        var status = obj.getInt("status")
                        var msg = obj.getString("msg")
                        if (null == msg) {
                            msg = ""
                        }
                        when (status) {
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            NetInfo.NET_GET_SUCCESS -> {

                                // If content is null here, the caller sees NET_DATA_ERROR with the
                                // server's msg, not a success with nothing in it.
                                val vo = Gson().fromJson(response, SubVideoResponse::class.java)
                                if (vo.content != null) {
                                    callback.onResult(vo.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                } else {
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                            else -> {
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                        }
                    } else {
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }

        })
    }

    /**
     * Posts to AddYuGaoComment and reports only status and msg; no response body is decoded with
     * Gson.
     */
    override fun addAsk(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://api.example:8081/center?m=App&c=Information&a=AddYuGaoComment" + Utils().getToken()).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                this@ActThinkingModelImpl.netOnErrorInfo("http://api.example:8081/center?m=App&c=Information&a=AddYuGaoComment" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // The token is left out of the log on purpose
                LogUtils.e("http://api.example:8081/center?m=App&c=Information&a=AddYuGaoComment" + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val obj = JSONObject(response)
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        var status = obj.getInt("status")
                        var msg = obj.getString("msg")
                        if (null == msg) {
                            msg = ""
                        }
                        when (status) {
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            // Success here is NET_COMMENT_SUCCESS, and msg is passed as both the
                            // value and the message.
                            NetInfo.NET_COMMENT_SUCCESS -> {
                                callback.onResult(msg, msg, NetInfo.NET_COMMENT_SUCCESS)
                                return
                            }
                            else -> {
                                // Unlike the three fetches, an empty msg yields an empty value
                                // with NET_DATA_ERROR rather than the raw body, so the caller gets
                                // no text to show.
                                if (msg != "") {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(msg, msg, NetInfo.NET_DATA_ERROR)
                                }
                                return
                            }
                        }
                    } else {
                        // The raw body reaches the caller on this path and on JSON errors below,
                        // unlike the empty-msg case above.
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

}
