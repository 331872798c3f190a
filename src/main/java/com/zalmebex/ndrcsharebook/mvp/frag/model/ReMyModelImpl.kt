/*
 * Sends comment-related POST requests (list, add, delete, like and unlike) through OkHttpUtils and
 * turns each JSON reply into one BaseModel.Callback.onResult call carrying data, a message and a
 * NetInfo code. Each method builds its URL, where mark == 1 picks the first of two endpoints,
 * appends Utils().token, posts the caller's params as given, and handles the reply asynchronously
 * in a StringCallback. Transport failures go to netOnErrorInfo. A re-login status comes back as
 * NET_EXIT_LOGIN with empty data, a server msg on failure as NET_GET_FAIL, and replies that are
 * missing fields or cannot be parsed as NET_DATA_ERROR. The class keeps no fields, so each call
 * stands alone.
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

class ReMyModelImpl : ReMyModel {
    /**
     * Only delegates to ReMyModel's default implementation. Every onError handler below routes its
     * request URL, exception and callback here, so all six requests report transport failures the
     * same way.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        return super<ReMyModel>.netOnErrorInfo(value, e, callback)
    }
    /**
     * Posts params to the comment-list endpoint. On success the callback data is an ArrayList
     * whose element 0 is the Integer total and element 1 the org.json JSONArray from content, so
     * callers must read it by position.
     */
    override fun getComments(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The token from a new Utils instance is appended as-is; this same URL string is later
        // logged and passed to netOnErrorInfo.
        val url = "http://sharebook.example:8081/center?m=App&c=Center&a=Comment" + Utils().token
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // Network or HTTP failure: no parsing happens, and the URL, exception and
                    // caller's callback go to netOnErrorInfo.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }
                    // response may be null; each branch below that completes ends in a single
                    // onResult call, with an early return wherever it would otherwise fall
                    // through.
                    override fun onResponse(response: String?, id: Int) {
                        // Logs every raw reply, success or not, keyed by the request URL.
                        LogUtils.e("${url}_response: $response")
                        try {
                            // The body is parsed only when Utils.isTextNull returns true for it;
                            // otherwise the reply is reported as NET_DATA_ERROR with empty data.
                            if (Utils.isTextNull(response)) {
                                val json = JSONObject(response)
                                // A reply lacking status is not read as a server message: the raw
                                // body is handed back as data with NET_DATA_ERROR.
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                // getInt throws JSONException when status is not numeric, and the
                                // catch below turns that into NET_DATA_ERROR; msg falls back to an
                                // empty string when absent.
                                val status = json.getInt("status")

                                val msg = json.optString("msg", "")
                                // For this list call only NET_GET_SUCCESS counts as success;
                                // NET_OPERATION_SUCCESS would land in the failure branch.
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_GET_SUCCESS ->
                                    {
                                        val lists = ArrayList<Any?>()
                                        // isNull is true both for a missing key and for an
                                        // explicit JSON null, so either case yields a total of 1;
                                        // otherwise the text is trimmed and parsed, e.g. " 12 "
                                        // becomes 12.
                                        val total = if (!json.isNull("total")) json.getString("total").trim() else "1"
                                        // Order matters: total must stay at index 0 and the array
                                        // at index 1.
                                        lists.add(Integer.valueOf(total))
                                        if (json.has("content")) {
                                            // A JSON null content reads back as the text null,
                                            // which the case-insensitive check catches; blank text
                                            // is caught too, and both end with NET_DATA_ERROR
                                            // before any array conversion is tried.
                                            val content = json.getString("content").trim { it <= ' ' }
                                            if ("" == content || "null" == content.toLowerCase()) {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                                return
                                            }
                                            // If content is present but not an array, for example
                                            // an object or a number, getJSONArray throws and the
                                            // catch reports NET_DATA_ERROR.
                                            val array = json.getJSONArray("content")
                                            if (array != null) {
                                                lists.add(array)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                                return
                                            }
                                        } else {
                                            // A missing content key is an error even though status
                                            // reported success.
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return
                                        }
                                        // Example: a success reply with total "3" and a
                                        // one-element content array yields the list [3, that
                                        // array] along with msg.
                                        callback.onResult(lists, msg, NetInfo.NET_GET_SUCCESS)
                                    }
                                    else -> {
                                        // Any other status: a non-empty msg is passed as both data
                                        // and message with NET_GET_FAIL, while an empty msg
                                        // becomes NET_DATA_ERROR.
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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
    /**
     * Deletes a comment: mark == 1 selects the BookComment endpoint and any other value, including
     * 0 or negatives, the FileInfoComment one.
     */
    override fun remove(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = json.getInt("status")

                                val msg = json.optString("msg", "")
                                // Unlike the list call, write operations succeed only on
                                // NET_OPERATION_SUCCESS; a NET_GET_SUCCESS status falls into the
                                // failure branch here.
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                    {
                                        // Success carries empty data, so the caller receives only
                                        // msg and the code.
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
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
    /**
     * Adds a comment at the endpoint chosen by mark. On success the data is the content of the
     * reply decoded by Gson into CommentItemResponse, not the raw JSON.
     */
    override fun comment(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS -> {
                                        // The body is decoded a second time with Gson, because
                                        // org.json above read only status and msg; the content
                                        // field of the result becomes the callback data.
                                        val data = Gson().fromJson<CommentItemResponse>(response, CommentItemResponse::class.java)
                                                .content
                                        // A success reply whose content is missing maps to
                                        // NET_DATA_ERROR rather than success.
                                        if (data != null)
                                            callback.onResult(data, msg, NetInfo.NET_OPERATION_SUCCESS)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                    else ->
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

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
     * Records a like: mark == 1 posts to the Biji endpoint and other values to FileInfoComment
     * addTop. Success returns empty data with msg.
     */
    override fun good(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                    {
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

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
    /**
     * Reverses good through the matching cancel endpoint for the same mark; the reply is mapped
     * exactly as in good.
     */
    override fun goodCancel(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                    {
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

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
    /**
     * For a given mark this uses the same endpoints and reply mapping as remove; success returns
     * empty data and the server msg.
     */
    override fun removeComment(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                    {
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                        else
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)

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
