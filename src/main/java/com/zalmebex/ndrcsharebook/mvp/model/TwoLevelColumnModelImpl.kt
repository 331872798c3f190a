/*
 * Sends POST requests for a two-level column screen: adding or cancelling a video's collection,
 * playing a video, loading index data, loading channel items and loading video types. Each URL
 * gets Utils().token appended, and each request runs asynchronously. Its StringCallback logs the
 * body, reads the top-level status and msg, and reports through BaseModel.Callback.onResult(data,
 * msg, code) using NetInfo codes. Every response handler branches the same way: exit-login, a
 * success case specific to the method, failure carrying msg, and data-error fallbacks for empty or
 * unparseable bodies. Transport failures go to netOnErrorInfo, and only the collection requests
 * change caller-owned state, by flipping MainVideo.isCollection.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.NormalItem
import com.zalmebex.ndrcsharebook.model.main.ServiceClassificationResponse
import com.zalmebex.ndrcsharebook.model.main.VideoChannelsResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields. Every call builds its own request and anonymous StringCallback, so calls share
 * no state except the MainVideo object passed to the collection methods.
 */
class TwoLevelColumnModelImpl : TwoLevelColumnModel {
    /**
     * Only forwards to the TwoLevelColumnModel default. The qualified super<TwoLevelColumnModel>
     * names which supertype's implementation runs, and every onError handler below reaches it with
     * the request URL as value.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<TwoLevelColumnModel>.netOnErrorInfo(value, e, callback)
    }

    /**
     * mark picks the endpoint: 0 adds the video to the collection and 1 cancels it. Any other mark
     * matches neither branch, so no request is sent and callback is never called.
     */
    override fun collectionOrCancel(mainVideo: MainVideo, mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when (mark) {
            0 -> collection(mainVideo, "http://service.example:8081/center?m=App&c=VideoCollection&a=Add" + Utils().token, params, callback)
            1 -> collectionCancel(mainVideo, "http://service.example:8081/center?m=App&c=VideoCollection&a=Cancel" + Utils().token, params, callback)
        }
    }

    /**
     * Posts the add request. On success it flips mainVideo.isCollection in place and hands the
     * same object back, so the caller's reference already shows the new state.
     */
    private fun collection(mainVideo: MainVideo, url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        // Transport failures skip all status parsing; the full URL, token
                        // included, is passed as the value.
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: " + response)
                        try {
                            // Parsing only happens when Utils.isTextNull(response) returns true.
                            // Otherwise the body, or "" for null, is reported as NET_DATA_ERROR in
                            // the else branch.
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                // A body without status is treated as malformed and passed back
                                // raw.
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    // getInt accepts a number or a numeric string such as "1".
                                    // Anything else throws JSONException, which the catch block
                                    // turns into NET_DATA_ERROR.
                                    val status = json.getInt("status")
                                    // getString throws JSONException when msg is absent, so a body
                                    // that has status but no msg also ends as NET_DATA_ERROR.
                                    var msg: String? = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            // Exit-login passes the raw body with an empty
                                            // message, whatever msg the server sent.
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_OPERATION_SUCCESS -> {//切换收藏状态
                                            // Toggle rule: a trimmed value of "0" becomes "1", and
                                            // anything else, such as "1" or "", becomes "0". For
                                            // example, " 0 " becomes "1".
                                            if ("0" == mainVideo.isCollection.trim()) {
                                                mainVideo.isCollection = "1"
                                            } else {
                                                mainVideo.isCollection = "0"
                                            }
                                            // The server's msg accompanies the updated video, so
                                            // the caller gets both the new state and the text.
                                            callback.onResult(mainVideo, msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            // Unknown status: a non-empty msg is sent as both data
                                            // and message with NET_GET_FAIL. An empty msg falls
                                            // back to the raw body with NET_DATA_ERROR.
                                            if ("" != msg) {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            } else {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            // Any JSON failure above, such as a body that is not a JSON object, is
                            // reported the same way as an empty body.
                            e.printStackTrace()
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }

    /**
     * Posts the cancel request and handles the reply exactly as collection does, including the
     * isCollection flip on NET_OPERATION_SUCCESS. The flip direction therefore comes from the
     * field's current value, not from which endpoint was called.
     */
    private fun collectionCancel(mainVideo: MainVideo, url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post()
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
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = json.getInt("status")
                                    var msg: String? = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_OPERATION_SUCCESS -> {//切换收藏状态
                                            // Same toggle as in collection: a trimmed "0" becomes
                                            // "1", and everything else becomes "0".
                                            if ("0" == mainVideo.isCollection.trim()) {
                                                mainVideo.isCollection = "1"
                                            } else {
                                                mainVideo.isCollection = "0"
                                            }
                                            callback.onResult(mainVideo, msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if ("" != msg) {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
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

    override fun selectVideo(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // params are sent as the POST form body, while the token travels in the query string.
        val url = "http://service.example:8081/center?m=App&c=Video&a=Play" + Utils().token
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        // Failures are handled exactly as in the other requests.
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        // Unlike the other requests, the reply goes through netOnResponseInfo, so
                        // on success the callback receives the raw JSON string rather than a
                        // parsed object.
                        netOnResponseInfo(url, response, callback)
                    }
                })
    }

    /**
     * flag is passed unchanged into the NormalItem constructor. Nothing else in this method reads
     * it.
     */
    override fun getData(flag: Boolean, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://service.example:8081/center?m=App&c=Public&a=IndexData" + Utils().token
        // The tag "twoLevelColumnData" lets OkHttpUtils find or cancel this request by tag.
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag("twoLevelColumnData")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("${url}_response: " + response)
                        try {
                            // The entry checks are the same as in the other handlers: the body
                            // must pass Utils.isTextNull and contain status and msg before the
                            // status switch runs.
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = json.getInt("status")
                                    var msg: String? = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {//有数据返回，IndexData
                                            // Re-parses the same body into a second JSONObject,
                                            // and content and total are read from it.
                                            val json1 = JSONObject(response)
                                            if (json1.has("content")) {
                                                // getString returns the JSON text of the content
                                                // value, so a non-empty object passes this check. An
                                                // empty string goes to NET_GET_FAIL with msg.
                                                // Content that is present but not an object makes
                                                // getJSONObject throw, ending as NET_DATA_ERROR.
                                                if (Utils.isTextNull(json1.getString("content").trim())) {
                                                    //success
                                                    val item: NormalItem = NormalItem(json1.getJSONObject("content"), flag)
                                                    val carousel: MainCarousel = item.main_carousel
                                                    val list: List<Any> = item.list
                                                    // total falls back to "1" when it is missing or JSON
                                                    // null. For example, "total": " 3 " is trimmed to
                                                    // "3" and parsed as 3 pages.
                                                    val total = if (!json1.isNull("total"))
                                                        json1.getString("total").trim()
                                                    else
                                                        "1"
                                                    val pages: Int = Integer.parseInt(total)
                                                    // The result is positional: index 0 holds the page
                                                    // count as an Int, index 1 the MainCarousel and
                                                    // index 2 the item list, so consumers must read it
                                                    // in this order.
                                                    val responseList: ArrayList<Any> = ArrayList()
                                                    responseList.add(pages)
                                                    responseList.add(carousel)
                                                    responseList.add(list)
                                                    // On NET_GET_SUCCESS, the data argument is this
                                                    // three-element list, not the raw body.
                                                    callback.onResult(responseList, msg, NetInfo.NET_GET_SUCCESS)
                                                } else {
                                                    //内容为空时传错误提示
                                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                                }
                                            } else {
                                                //无content时传错误提示
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            }
                                        }
                                        else -> {
                                            if ("" != msg) {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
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
     * Loads channel items. Unlike getData, a missing or empty content here is reported as
     * NET_DATA_ERROR with the raw body, not as NET_GET_FAIL with msg.
     */
    override fun getSCData(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://service.example:8081/center?m=App&c=ChannelItem&a=List" + Utils().token
        OkHttpUtils.post()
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
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = json.getInt("status")
                                    var msg: String? = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {//有数据返回，ChannelItem
                                            // Gson maps the whole body a second time, separately
                                            // from the status and msg read above, and only its
                                            // content list is used.
                                            val serviceClassificationResponse: ServiceClassificationResponse = Gson().fromJson<ServiceClassificationResponse>(response, ServiceClassificationResponse::class.java)
                                            if (serviceClassificationResponse.content != null && serviceClassificationResponse.content!!.isNotEmpty()) {
                                                //success
                                                callback.onResult(serviceClassificationResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            } else {
                                                //内容为空时传错误提示
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        else -> {
                                            if ("" != msg) {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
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
     * Loads video type channels with the same branching as getSCData, but maps the body into
     * VideoChannelsResponse.
     */
    override fun getTwoLevelColumnData(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://service.example:8081/center?m=App&c=Video&a=Type" + Utils().token
        OkHttpUtils.post()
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
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = json.getInt("status")
                                    var msg: String? = json.getString("msg")
                                    if (msg == null) {
                                        msg = ""
                                    }
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        NetInfo.NET_GET_SUCCESS -> {//有数据返回，Video
                                            // Only a non-null, non-empty content list is delivered
                                            // as NET_GET_SUCCESS data. A null or empty list
                                            // returns the raw body instead.
                                            val videoChannelsResponse: VideoChannelsResponse = Gson().fromJson<VideoChannelsResponse>(response, VideoChannelsResponse::class.java)
                                            if (videoChannelsResponse.content != null && videoChannelsResponse.content!!.isNotEmpty()) {
                                                //success
                                                callback.onResult(videoChannelsResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            } else {
                                                //内容为空时传错误提示
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        else -> {
                                            if ("" != msg) {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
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
     * A shared handler that maps no data: both NET_GET_SUCCESS and NET_OPERATION_SUCCESS pass the
     * raw body string with msg, leaving parsing to the caller. value is used only as the log
     * prefix.
     */
    fun netOnResponseInfo(value: String, response: String?, callback: BaseModel.Callback) {
        LogUtils.e("${value}_response: " + response)
        try {
            if (Utils.isTextNull(response)) {
                val json = JSONObject(response)
                if (!json.has("status")) {
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                } else {
                    // A non-integer status throws JSONException here and is reported as
                    // NET_DATA_ERROR, not as a failure with msg.
                    val status = json.getInt("status")
                    var msg: String? = json.getString("msg")
                    if (msg == null) {
                        msg = ""
                    }
                    when (status) {
                        NetInfo.NET_EXIT_LOGIN -> {
                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                        }
                        // The raw body is returned, so a caller cannot tell from the data type
                        // alone which request it came from.
                        NetInfo.NET_GET_SUCCESS -> {//有数据返回
                            callback.onResult(response ?: "", msg, NetInfo.NET_GET_SUCCESS)
                        }
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            callback.onResult(response ?: "", msg, NetInfo.NET_OPERATION_SUCCESS)
                        }
                        else -> {
                            if ("" != msg) {
                                // Failure with a message: the message itself becomes the data, so
                                // a caller can display the first argument directly.
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    }
                }
            } else {
                // A body rejected by Utils.isTextNull is reported as NET_DATA_ERROR, with null
                // turned into "".
                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
            }
        } catch (e: JSONException) {
            // Parse errors are printed and reported as NET_DATA_ERROR, the same code used for
            // empty bodies.
            e.printStackTrace()
            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
        }

    }
}
