/*
 * Sends comment-related POST requests to a books server and turns each JSON reply into one call on
 * the caller's BaseModel.Callback, passing data, a message and a NetInfo status code. Each method
 * builds a URL (most of them choose between two endpoints by mark), appends Utils().token, posts
 * the given params through OkHttpUtils and handles the reply in its own StringCallback. Reply
 * handling has the same shape everywhere. Transport failures go to netOnErrorInfo, and a missing
 * status or unparsable body becomes NET_DATA_ERROR. NET_EXIT_LOGIN is passed on with empty data,
 * and other non-success statuses become NET_GET_FAIL when the server sent a msg. Only the success
 * branch differs per method, and no state is kept between calls.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.comment.CommentItemResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no fields, so every method call is independent and the callback passed in is the only
 * route back to the caller.
 */
class ReHotModelImpl : ReHotModel {

    /**
     * Forwards unchanged to the default netOnErrorInfo that ReHotModel provides; the
     * super<ReHotModel> qualifier selects that interface's implementation, and each request's
     * onError comes through here with its own URL and exception.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ReHotModel>.netOnErrorInfo(value, e, callback)
    }

    /**
     * Loads comments. On success the callback data is an ArrayList whose element 0 is the total as
     * an Int and element 1 is the content JSONArray, so a reply with total "12" and a content
     * array yields [12, that array].
     */
    override fun getComments(params: HashMap<String, String>, callback: BaseModel.Callback) {
        /**
         * 评论列表
         * 1003：成功，结果为 [total, content]
         */
        val url = "http://books.example:8081/center?m=App&c=Center&a=Comment" + Utils().token

        // The request is posted asynchronously: getComments returns at once and the result arrives
        // only through callback.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {

                    // Network or HTTP failure: no JSON is read, and the URL and exception are
                    // handed to netOnErrorInfo to report on callback.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        // Logs the raw reply with its URL before any parsing, so a body that later
                        // fails to parse is still recorded.
                        LogUtils.e("${url}_response: $response")
                        try {
                            // The body is parsed only when Utils.isTextNull returns true; when it
                            // returns false the reply is reported as NET_DATA_ERROR without
                            // parsing.
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    // A JSON object without status counts as malformed, but the
                                    // raw response text is still passed as data so the caller can
                                    // inspect it.
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    // getInt throws JSONException when status is not numeric, and
                                    // the catch below turns that into NET_DATA_ERROR; msg falls
                                    // back to "" when absent.
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        // The exit-login status is passed on with empty data and
                                        // message, whatever msg the server sent.
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_GET_SUCCESS -> {
                                            val list = ArrayList<Any>()
                                            // isNull is true both for a missing total and for JSON
                                            // null, so either case counts as a total of 1; a
                                            // present value is trimmed and parsed, so "12 "
                                            // becomes 12.
                                            val s_total = if (jsonObject.isNull("total")) "1" else jsonObject.getString("total").trim()
                                            list.add(s_total.toInt())
                                            // Missing content, or content whose text is empty or
                                            // "null" in any letter case, is reported as
                                            // NET_DATA_ERROR with the server msg rather than as an
                                            // empty success.
                                            if (jsonObject.has("content")) {
                                                val content = jsonObject.getString("content").trim { it <= ' ' }
                                                // 内容为空或为 "null" 时视为错误
                                                if ("" != content && "null" != content.toLowerCase()) {
                                                    // getJSONArray throws JSONException when content is
                                                    // not an array, for example a plain string or an
                                                    // object, so such replies end in the catch as
                                                    // NET_DATA_ERROR instead of reaching the success
                                                    // call.
                                                    list.add(jsonObject.getJSONArray("content") ?: return callback.onResult("", msg, NetInfo.NET_DATA_ERROR))
                                                    callback.onResult(list, msg, NetInfo.NET_GET_SUCCESS)
                                                } else {
                                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                                }
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        else -> if (msg != "") {
                                            // Any other status with a non-empty msg is a
                                            // server-defined failure: msg is sent both as data and
                                            // as message with NET_GET_FAIL, and an empty msg
                                            // degrades to NET_DATA_ERROR.
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            // Any JSON parsing failure above is reported as NET_DATA_ERROR with
                            // empty data and message, so the caller still receives a result
                            // instead of silence.
                            e.printStackTrace()
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }
                    }
                })

    }

    //评论删除
    override fun remove(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // A mark of 1 selects the BookComment delete endpoint, and any other value, including 0 or
        // negatives, selects FileInfoComment; the URLs and reply handling match removeComment.
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token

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
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        // Deletion success carries no data, only the server msg.
                                        // The success code here is NET_OPERATION_SUCCESS, not
                                        // NET_GET_SUCCESS as in getComments, so a NET_GET_SUCCESS
                                        // reply falls into the else branch.
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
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

    //书和章节评论
    override fun comment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // A mark of 1 posts a new comment through BookComment, and any other value through
        // FileInfoComment.
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().token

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
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            // On success the whole response is parsed a second
                                            // time by Gson into CommentItemResponse, and its
                                            // content becomes the callback data; a null content
                                            // gives NET_DATA_ERROR with the server msg.
                                            val commentItemResponse = Gson().fromJson(response, CommentItemResponse::class.java)
                                            val data = commentItemResponse.content ?: return callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            callback.onResult(data, msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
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

    //点赞
    override fun good(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // A mark of 1 uses the Biji biji_zan action and any other mark the FileInfoComment addTop
        // action; both replies are handled the same way.
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().token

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
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        // The like result carries no data; the caller gets only
                                        // the server msg with the success code.
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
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

    //取消点赞
    override fun goodCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Undoes good: a mark of 1 uses Biji biji_zancancel, otherwise FileInfoComment CancelTop,
        // so passing the same mark as to good reaches the matching endpoint family.
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().token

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
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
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

    //评论删除
    override fun removeComment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Posts to the same two CommentDelete URLs with the same reply handling as remove, so both
        // methods give identical callbacks for identical input.
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token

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
                        LogUtils.e("${url}_response: $response")
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)//自定义错误
                                        } else {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }
                                    }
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
