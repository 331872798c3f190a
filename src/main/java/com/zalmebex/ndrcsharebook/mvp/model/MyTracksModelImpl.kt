/*
 * Sends the video-related POST requests behind MyTracksModel (play a video, add or cancel a
 * collection, load the history list) and turns each JSON reply into one callback.onResult(payload,
 * message, code) call. Each URL is a fixed endpoint with Utils().getToken() appended, and the form
 * fields come straight from the caller's params map. A numeric "status" in the reply picks the
 * NetInfo code, an optional "msg" becomes the message, and a JSONException maps to NET_DATA_ERROR.
 * Request failures go through netOnErrorInfo instead. On success, the collection calls also flip
 * the isCollection flag on the MainVideo they were given.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.mytracks.MTItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class MyTracksModelImpl : MyTracksModel {
    /**
     * Asks the server to play a video. Only the status matters, so the success payload is an empty
     * string and the server's msg is passed as the message.
     */
    override fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The token is concatenated onto the query string as returned, with no separator added
        // here.
        val url = "http://books.example:8081/center?m=App&c=Video&a=Play" + Utils().getToken()
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            // Failures that the library reports here never reach onResponse. They go to the shared
            // error reporter, with the URL for context.
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    // Parsing happens only when Utils.isTextNull returns true. A false result goes
                    // straight to NET_DATA_ERROR with an empty payload.
                    if (Utils.isTextNull(response)) {
                        val jsonBack = JSONObject(response)
                        if (jsonBack.has("status")) {
                            // getInt throws JSONException when status cannot be read as an int,
                            // for example "ok". The catch below turns that into NET_DATA_ERROR.
                            val status = jsonBack.getInt("status")
                            val msg = jsonBack.optString("msg", "")
                            // NET_EXIT_LOGIN is checked first, so a logged-out reply wins over
                            // every other status. Here it carries no payload and no message.
                            if (status == NetInfo.NET_EXIT_LOGIN) {
                                //无错误
                                callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            } else if (status == NetInfo.NET_OPERATION_SUCCESS) {
                                callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                            } else {
                                // For any other status, a non-empty msg is reported as
                                // NET_GET_FAIL, with msg as both payload and message. An empty msg
                                // falls back to NET_DATA_ERROR.
                                when {
                                    msg != "" ->//有错误，但信息返回正常，显现后台传过来的提示
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    else -> callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        } else {
                            // Valid JSON without a status key, such as {"msg":"x"}, is treated as
                            // malformed. The raw text is the payload, or "" when response is null.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    // Parse errors are printed and still produce one callback, so every reply ends
                    // in exactly one onResult call.
                    e.printStackTrace()
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }

            }
        })
    }

    /**
     * Picks the endpoint by mark: 0 adds the video to the collection and 1 cancels it. Any other
     * value sends nothing and never calls the callback.
     */
    override fun collectionOrCancel(mainVideo:MainVideo, mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when (mark) {
            0 -> collection(mainVideo, "http://books.example:8081/center?m=App&c=VideoCollection&a=Add" + Utils().getToken(), params, callback)
            1 -> collectionCancel(mainVideo, "http://books.example:8081/center?m=App&c=VideoCollection&a=Cancel" + Utils().getToken(), params, callback)
        }
    }

    /**
     * Posts an add-to-collection request. On success the same MainVideo instance is changed in
     * place and returned as the payload, so anything holding that object sees the new flag.
     */
    private fun collection(mainVideo:MainVideo, url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonBack = JSONObject(response)
                        if (jsonBack.has("status")) {
                            val status = jsonBack.getInt("status")
                            val msg = jsonBack.optString("msg", "")
                            // Unlike selectVideo, a logged-out reply here passes the raw response
                            // text as the payload.
                            if (status == NetInfo.NET_EXIT_LOGIN) {
                                //无错误
                                callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                            } else {
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS -> {
                                        // The flag is toggled rather than set to a fixed value. "
                                        // 0 " trims to "0" and becomes "1", while "1", "" or any
                                        // other value becomes "0". The result therefore depends on
                                        // the flag matching the server before the call.
                                        if ("0" == mainVideo.isCollection.trim())
                                            mainVideo.isCollection = "1"
                                        else
                                            mainVideo.isCollection = "0"
                                        callback.onResult(mainVideo, msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> when {
                                        msg != "" ->//有错误，但信息返回正常，显现后台传过来的提示
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else -> callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        } else {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    } else {
                        // Unlike selectVideo, an unparsed reply here passes the raw response as
                        // the payload, or "" when it is null.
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
     * Mirrors collection for the cancel endpoint, including the same toggle on success. The two
     * differ only in the URL that collectionOrCancel passes in.
     */
    private fun collectionCancel(mainVideo:MainVideo, url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonBack = JSONObject(response)
                        if (jsonBack.has("status")) {
                            val status = jsonBack.getInt("status")
                            val msg = jsonBack.optString("msg", "")
                            if (status == NetInfo.NET_EXIT_LOGIN) {
                                //无错误
                                callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                            } else {
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS -> {
                                        // Same toggle as in collection: a flag of "1" becomes "0"
                                        // after a successful cancel, but a flag already at "0"
                                        // flips to "1".
                                        if ("0" == mainVideo.isCollection.trim())
                                            mainVideo.isCollection = "1"
                                        else
                                            mainVideo.isCollection = "0"
                                        callback.onResult(mainVideo, msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> when {
                                        msg != "" ->//有错误，但信息返回正常，显现后台传过来的提示
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else -> callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
     * Loads the viewing history. Success here is signalled by NET_GET_SUCCESS rather than
     * NET_OPERATION_SUCCESS, and the payload is a two-element list.
     */
    override fun getMyTracks(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=Center&a=History" + Utils().getToken()
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonBack = JSONObject(response)
                        if (jsonBack.has("status")) {
                            val status = jsonBack.getInt("status")
                            val msg = jsonBack.optString("msg", "")
                            if (status == NetInfo.NET_EXIT_LOGIN) {
                                //无错误
                                callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                            } else {
                                when (status) {
                                    NetInfo.NET_GET_SUCCESS -> {
                                        // The reply is parsed a second time into a fresh object
                                        // that holds the same data as jsonBack.
                                        val jsonObject = JSONObject(response)
                                        if (jsonObject.has("content")) {
                                            val data = jsonObject.getString("content")
                                            // Content that is blank after trimming, such as "  ",
                                            // is reported as NET_GET_FAIL with msg as the payload.
                                            // A missing content key takes the same path further
                                            // down.
                                            if (Utils.isTextNull(data.trim())) {
                                                // MTItem is built from the whole reply object, not
                                                // from the content string just checked.
                                                val item = MTItem(jsonObject)
                                                // total defaults to 1 when the key is absent or
                                                // holds JSON null. A value such as " 12 " is trimmed
                                                // and parsed to 12.
                                                val total = if (!jsonObject.isNull("total")) jsonObject.getString("total").trim().toInt() else 1
                                                // Callers read this list by position: index 0 is the
                                                // Int total and index 1 is the MTItem.
                                                val list = ArrayList<Any>()
                                                list.add(total)
                                                list.add(item)
                                                callback.onResult(list, msg, NetInfo.NET_GET_SUCCESS)
                                            } else {
                                                callback.onResult(msg, msg,NetInfo.NET_GET_FAIL)
                                            }
                                        } else {
                                            callback.onResult(msg, msg,NetInfo.NET_GET_FAIL)
                                        }
                                    }
                                    else -> when {
                                        msg != "" ->//有错误，但信息返回正常，显现后台传过来的提示
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else -> callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
     * Delegates to the inherited default, so every request failure in this class uses one
     * reporting path.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
