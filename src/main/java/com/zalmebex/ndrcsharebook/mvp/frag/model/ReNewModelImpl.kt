/*
 * Sends the app's comment requests to one fixed HTTP server and turns each JSON reply into exactly
 * one `callback.onResult(data, msg, code)` call. The requests cover listing, adding, deleting and
 * liking or unliking comments. Each method builds its URL, appends `Utils().token`, posts `params`
 * as form fields through `OkHttpUtils`, and parses the reply asynchronously in an anonymous
 * `StringCallback`. All replies share one scheme: a missing status, `NET_EXIT_LOGIN`, a success
 * status specific to the method, and a fallback that turns a non-empty `msg` into `NET_GET_FAIL`.
 * The class holds no fields, so the calls need no particular order.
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Stateless: every call builds its own URL and callback object, so concurrent requests share
 * nothing but the `BaseModel.Callback` the caller passes in.
 */
class ReNewModelImpl :
    ReNewModel {

    /**
     * Fetches a page of comments. On success it delivers an `ArrayList` whose index 0 is the total
     * as an `Int` and whose index 1 is the raw content `JSONArray`, with code `NET_GET_SUCCESS`.
     */
    override fun getComments(
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // The token is concatenated straight onto the query string, read from a fresh `Utils`
        // instance on each call.
        val url = "http://books.example:8081/center?m=App&c=Center&a=Comment" + Utils().token
        OkHttpUtils
            .post()
            .url(url)
            .params(params)
            .build()
            .execute(object : StringCallback() {
                // Transport failures never reach the JSON handling below; only the URL and
                // exception are passed on to `netOnErrorInfo`, which reports through the same
                // callback.
                override fun onError(call: Call, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(response: String?, id: Int) {
                    // Logs the full raw reply at error level on every response, including
                    // successful ones.
                    LogUtils.e(url + "_response: " + response)
                    try {
                        // The body is parsed only when `Utils.isTextNull` returns true; a false
                        // result goes straight to `NET_DATA_ERROR` with empty data and message.
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            // Text that is not a JSON object makes this constructor throw
                            // `JSONException`, which the catch below reports as `NET_DATA_ERROR`.
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                // With no status field the raw reply itself is passed as data, so
                                // the caller still receives what the server sent; a null reply
                                // becomes "".
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            // A status that cannot be read as an int throws `JSONException` and
                            // ends in the catch block, not in the `when`.
                            val status = obj.getInt("status")
                            // An absent `msg` becomes "", and that empty value is what the
                            // fallback branch uses to choose `NET_DATA_ERROR` over `NET_GET_FAIL`.
                            msg = obj.optString("msg", "")

                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    // Session expiry drops any server message and sends empty data
                                    // and message with `NET_EXIT_LOGIN`.
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_GET_SUCCESS -> {
                                    // The result's shape is positional: total first, content array
                                    // second, and only ever with both present.
                                    val obj_list = ArrayList<Any>()
                                    // A missing `total` key throws `JSONException`, so the reply
                                    // becomes `NET_DATA_ERROR`. A value such as " 25 " is trimmed
                                    // and parsed to 25.
                                    var itemsTotal: String? =
                                        obj.getString("total")
                                    if (itemsTotal != null) {
                                        itemsTotal = itemsTotal.trim()
                                    } else itemsTotal = "1"
                                    obj_list.add(Integer.parseInt(itemsTotal))

                                    var strList = false
                                    // The content check works on its string form. "", whitespace,
                                    // or "null" in any letter case is rejected with the server
                                    // `msg`, while an empty array's text "[]" passes, so an empty
                                    // list is delivered together with its total.
                                    if (obj.has("content")) {
                                        val text =
                                            obj.getString("content") //文本内容
                                                .trim { it <= ' ' }
                                        if ("" != text && "null" != text.lowercase(Locale.getDefault())) strList =
                                            true
                                    }
                                    if (!strList) {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        return
                                    }
                                    val listObj: JSONArray? =
                                        obj.getJSONArray("content")
                                    if (listObj != null) {
                                        obj_list.add(listObj)
                                        // Passes the server status through unchanged, which in
                                        // this branch is `NET_GET_SUCCESS`.
                                        callback.onResult(
                                            obj_list,
                                            msg,
                                            status
                                        )
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }

                                else -> if ("" != msg) {
                                    // Any other status with a message, for example `msg` "closed",
                                    // yields `onResult("closed", "closed", NET_GET_FAIL)`; the
                                    // message is sent both as data and as text.
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                        } else {
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }
                    } catch (e: JSONException) {
                        // Any parse failure loses the server `msg` and reports `NET_DATA_ERROR`
                        // with empty data and message.
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }

    /**
     * Deletes a comment. `mark` 1 targets the `BookComment` endpoint and any other value targets
     * `FileInfoComment`; success carries no data.
     */
    override fun remove(
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // Only the exact value 1 selects the book endpoint, so 0, 2 or negative values all go to
        // `FileInfoComment`.
        val url: String =
            if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
            else "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = obj.getInt("status")
                            msg = obj.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    // Only `NET_OPERATION_SUCCESS` counts as success here. Data is
                                    // empty and just the server `msg` is forwarded.
                                    callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                }

                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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

    /**
     * Adds a comment. `mark` picks between the `BookComment` and `FileInfoComment` `AddItem`
     * endpoints, and on success the created comment object parsed from the reply is delivered.
     */
    override fun comment(
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url: String =
            if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().token
            else "http://books.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().token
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
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = obj.getInt("status")
                            msg = obj.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    // The reply is parsed a second time with Gson into
                                    // `CommentItemResponse`, and only its `content` is kept; the
                                    // `JSONObject` parse above served just to read `status` and
                                    // `msg`.
                                    val commentObj = Gson().fromJson(
                                        response,
                                        CommentItemResponse::class.java
                                    ).content
                                    // A missing or JSON-null `content` in an otherwise successful
                                    // reply is reported as `NET_DATA_ERROR` with the server `msg`.
                                    if (commentObj != null) {
                                        callback.onResult(
                                            commentObj,
                                            msg,
                                            status
                                        )
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }

                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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

    /**
     * Likes an item. `mark` 1 calls `Biji`'s `biji_zan` and any other value calls
     * `FileInfoComment`'s `addTop`; success returns only the code and `msg`.
     */
    override fun good( //点赞
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url: String =
            if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().token
            else "http://books.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().token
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
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = obj.getInt("status")
                            msg = obj.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    // As in `remove`, success forwards empty data with the server
                                    // `msg` and `NET_OPERATION_SUCCESS`.
                                    callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                }

                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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

    /**
     * Undoes `good` against the matching endpoints, `biji_zancancel` for `mark` 1 and `CancelTop`
     * otherwise, with the same reply handling.
     */
    override fun goodCancel( //取消点赞
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url: String =
            if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().token
            else "http://books.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().token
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
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = obj.getInt("status")
                            msg = obj.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                }

                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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

    /**
     * Posts to the same two `CommentDelete` URLs as `remove`, chosen by `mark` in the same way,
     * and handles the reply identically.
     */
    override fun removeComment( //删除评论
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url: String
        // `mark` 1 selects the book comment delete URL and every other value selects the file-info
        // one.
        url =
            if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
            else "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val msg: String
                            val obj = JSONObject(response)
                            if (!obj.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = obj.getInt("status")
                            msg = obj.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    // Success carries empty data; callers get only the server
                                    // `msg` and the code.
                                    callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                }

                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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
