/*
 * Implements the book-details model by sending form POST requests through OkHttpUtils and turning
 * each JSON reply into a call on the supplied BaseModel.Callback. Every public method builds its
 * endpoint by appending Utils().getToken() to a fixed address, posts the caller's params map as
 * is, and handles the reply in its own anonymous StringCallback; the class keeps no state between
 * calls, so requests may be issued in any order. Each reply is sorted by its integer "status": the
 * method's success code yields a typed payload decoded with Gson or JSONObject, NET_EXIT_LOGIN is
 * passed through, and any other code becomes NET_GET_FAIL when the server sent a message or
 * NET_DATA_ERROR when it did not. Transport failures go to netOnErrorInfo, and JSONException
 * during parsing is caught and reported as NET_DATA_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.bookdetail.BookInfoResponse
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecordsResponse
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecordsResponse
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccessResponse
import com.zalmebex.ndrcsharebook.model.comment.CommentItemResponse
import com.zalmebex.ndrcsharebook.model.main.MainBooksResponse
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
 * 图书馆图书详情界面：mvp的model层的具体实现类
 */
class BookDetailsModelImpl : BookDetailsModel {
    /**
     * Hands transport failures to the BaseModel default unchanged. Every request's onError in this
     * class routes here with the request URL and exception, so changing how network failures reach
     * the presenter for this screen only needs this one override.
     */
    override fun netOnErrorInfo(
        value: String,
        e: Exception?,
        callback: BaseModel.Callback
    ) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Loads the book list for the lower part of the details screen. On success the callback
     * receives the decoded list from MainBooksResponse.content, not the reply wrapper; every
     * failure path reports a status code instead of throwing.
     */
    override fun getBottom(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The token text is concatenated directly onto the action value with no separator added
        // here, so any separator has to come from getToken()'s own result; the same pattern
        // repeats in every endpoint below.
        val url = "http://library.example:8081/center?m=App&c=Book&a=bookdetailpage_bklist" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                // Each raw reply is logged together with the full URL before parsing, so malformed
                // replies can still be inspected in the log even when the callback only gets
                // NET_DATA_ERROR.
                LogUtils.e(url + "_response: " + response)
                try {
                    // The body is parsed only when Utils.isTextNull(response) returns true; when
                    // it returns false the raw body, or "" for a null body, is reported as
                    // NET_DATA_ERROR without touching JSON.
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        // A reply lacking "status" is treated as malformed before getInt can
                        // throw; the early return keeps the callback from being invoked a second
                        // time further down.
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        // org.json getString throws JSONException when "msg" is absent, which
                        // lands in the catch below, so a reply must carry both "status" and "msg"
                        // to reach the status switch at all.
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_GET_SUCCESS -> {
                                val mainBooksResponse = Gson().fromJson(
                                    response,
                                    MainBooksResponse::class.java
                                )
                                val bookList = mainBooksResponse.content
                                // At least three books are required before the list counts as a
                                // result. For example a content list of two books is reported as
                                // NET_DATA_ERROR with the raw body, while three or more books are
                                // passed as the list itself together with the success status.
                                if (bookList != null && bookList.size >= 3) {
                                    callback.onResult(bookList, msg, status)
                                } else callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                            // The logout status forwards empty data and an empty message, so the
                            // presenter has to act on the status code alone.
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                // Any status other than the two handled codes collapses into
                                // NET_GET_FAIL when the server supplied a message; that message is
                                // passed as both the data and the message, and the server's own
                                // status value is not forwarded.
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                // With an empty message there is nothing to show the user, so the
                                // raw body is handed over as NET_DATA_ERROR for diagnosis.
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else {
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e1: JSONException) {
                    // JSON that cannot be parsed, a "status" that getInt cannot read, or a missing
                    // "msg" ends here and is reported exactly like any other data error.
                    e1.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**
     * Fetches one of three middle-section lists chosen by mark. On success the callback data is an
     * ArrayList whose index 0 is the Integer total and whose index 1 is the payload for that mark,
     * so callers must index into it rather than cast it to a list type.
     */
    override fun getMiddle(
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // url is a var only because the when below assigns it; each branch assigns exactly once
        // before the request captures it in its callbacks.
        var url: String
        when (mark) {
            1 -> {
                // mark 1 selects this endpoint, and the success branch below hands back the whole
                // parsed JSONObject instead of a decoded list.
                url = "http://library.example:8081/center?m=App&c=Book&a=bookdetailpage_bj" + Utils().getToken()
            }
            2 -> {
                // mark 2 selects this endpoint, whose content is decoded as BorrowRecordsResponse.
                url = "http://library.example:8081/center?m=App&c=Book&a=bookdetailpage_jy" + Utils().getToken()
            }
            else -> {
                // Any mark other than 1 or 2, including 0 or a negative value, falls through to
                // this endpoint and to the RecommendRecordsResponse decoding below.
                url = "http://library.example:8081/center?m=App&c=Book&a=bookdetailpage_tj" + Utils().getToken()
            }
        }

        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(
                    call: Call,
                    e: Exception?,
                    id: Int
                ) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(response: String?, id: Int) {
                    LogUtils.e(url + "_response: " + response)
                    try {
                        if (Utils.isTextNull(response)) {
                            val jsonObject = JSONObject(response)
                            if (!jsonObject.has("status")) {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                return
                            }
                            val status = jsonObject.getInt("status")
                            var msg = jsonObject.getString("msg")
                            if (msg == null) msg = ""
                            when (status) {
                                NetInfo.NET_GET_SUCCESS -> {
                                    // Result holder: position 0 is filled with the total before
                                    // any content check, position 1 only once the content has
                                    // passed its checks.
                                    val data = ArrayList<Any>()
                                    // The total is read as text and parsed afterwards. A missing
                                    // "total" makes getString throw JSONException, which ends in
                                    // the catch as NET_DATA_ERROR rather than defaulting.
                                    var total = jsonObject.getString("total")
                                    if (total == null) total = "1"
                                    // The predicate strips every character at or below the space
                                    // character from both ends, covering spaces, tabs and line
                                    // breaks; for example " 12\n" becomes "12" and is stored as
                                    // Integer 12.
                                    total = total.trim { it <= ' ' }
                                    data.add(Integer.valueOf(total))
                                    if (jsonObject.has("content")) {
                                        // getString returns text whatever the JSON type of
                                        // "content", so an array or object is checked below by its
                                        // JSON text, and a JSON null arrives as the text "null".
                                        var content = jsonObject.getString("content").trim { it <= ' ' }
                                        // Empty text or "null" in any letter case counts as no
                                        // content, e.g. "NULL" lowercases to "null" and produces
                                        // NET_DATA_ERROR with the raw body even though the status
                                        // was success.
                                        if ("" != content && "null" != content.toLowerCase())
                                            when (mark) {
                                                1 -> {
                                                    // For mark 1 the whole reply object is passed at
                                                    // index 1, so the caller reads "content" and any
                                                    // other fields itself.
                                                    data.add(jsonObject)
                                                    callback.onResult(data, msg, status)
                                                }
                                                2 -> {
                                                    val borrowRecordsResponse = Gson().fromJson(
                                                        response,
                                                        BorrowRecordsResponse::class.java
                                                    )
                                                    val borrowRecordList =
                                                        borrowRecordsResponse.content
                                                    // An empty list is still a data error: content "[]"
                                                    // passes the text check above but decodes to zero
                                                    // records and is reported as NET_DATA_ERROR with the
                                                    // raw body.
                                                    if (borrowRecordList != null && !borrowRecordList.isEmpty()) {
                                                        data.add(borrowRecordList)
                                                        callback.onResult(data, msg, status)
                                                    } else {
                                                        callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                    }
                                                }
                                                else -> {
                                                    val recommendRecordsResponse = Gson().fromJson(
                                                        response,
                                                        RecommendRecordsResponse::class.java
                                                    )
                                                    val recommendRecordList =
                                                        recommendRecordsResponse.content
                                                    // Same rule for recommendation records: a null or
                                                    // empty decoded list yields NET_DATA_ERROR,
                                                    // otherwise index 1 holds the list.
                                                    if (recommendRecordList != null && !recommendRecordList.isEmpty()) {
                                                        data.add(recommendRecordList)
                                                        callback.onResult(data, msg, status)
                                                    } else {
                                                        callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                    }
                                                }
                                            } else callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                    } else callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                }
                                // Logout is reported with empty data and message, matching the
                                // other fetch methods.
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                                else -> if ("" != msg) {
                                    callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                } else {
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        } else {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    } catch (e: JSONException) {
                        // Parsing failures of the reply, the status, the message or the total all
                        // end here as NET_DATA_ERROR with the raw body.
                        e.printStackTrace()
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }

    /**
     * Loads the main book information for the top of the screen; on success the callback receives
     * BookInfoResponse.content directly.
     */
    override fun getTop(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=bookdetail" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_GET_SUCCESS -> {
                                val bookInfoResponse = Gson().fromJson(
                                    response,
                                    BookInfoResponse::class.java
                                )
                                val bookInfo = bookInfoResponse.content
                                // A reply whose content decodes to null is reported as
                                // NET_DATA_ERROR with the raw body, so success always carries a
                                // non-null book object.
                                if (bookInfo != null)
                                    callback.onResult(bookInfo, msg, status)
                                else
                                    callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                            }
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
     * Chooses between adding and cancelling a collection entry by mark: 0 adds, 1 cancels. Any
     * other mark sends no request and the callback is never invoked, so the caller gets no result
     * at all in that case.
     */
    override fun collectionOrCancel(
        mark: Int,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        when (mark) {
            0 -> collection(
                "http://library.example:8081/center?m=App&c=Book&a=collect_add" + Utils().getToken(),
                params,
                callback
            )
            1 -> collectionCancel(
                "http://library.example:8081/center?m=App&c=Book&a=collect_cancel" + Utils().getToken(),
                params,
                callback
            )
        }
    }

    //收藏
    private fun collection(
        url: String,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // Posts the add request; unlike the fetch methods the success code checked here is
        // NET_OPERATION_SUCCESS, not NET_GET_SUCCESS.
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success carries no payload, only the server message and status, so
                            // the presenter works out the new collected state itself.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            // Here the logout branch forwards the raw body as data, unlike the
                            // fetch methods above which pass "".
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult(response ?: "", "", status)
                            else -> if ("" != msg) {
                                // Other codes with a message become NET_GET_FAIL carrying that
                                // message twice, the same fallback used throughout this class.
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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

    //取消收藏
    private fun collectionCancel(
        url: String,
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // Cancel request; the reply handling is identical to collection, only the endpoint
        // differs, so a change to one usually has to be mirrored in the other.
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success again carries empty data plus the server message.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult(response ?: "", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
     * Cancels a recommendation. Unlike the methods above, every failure path after the status
     * check sends "" as data instead of the raw body; only the missing-status branch still passes
     * the body.
     */
    override fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=booktj_cancel" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success carries empty data; the presenter only gets the message and
                            // status.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else {
                        // A body for which isTextNull returns false is reported with empty data
                        // here, not the body itself.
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
     * Deletes an item through the BookComment endpoint, posting the params unchanged; reply
     * handling follows the recommendCancel shape with empty data on success and on failure.
     */
    override fun remove(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success means the server accepted the deletion; no payload is
                            // returned, so any list update must happen on the caller's side.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed replies are reported with empty data and NET_DATA_ERROR.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**
     * Adds an item through the BookComment endpoint and, on success, returns the created item
     * decoded from the reply.
     */
    override fun comment(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                val commentItemResponse = Gson().fromJson(
                                    response,
                                    CommentItemResponse::class.java
                                )
                                // The content is held as Any? because the callback accepts any
                                // payload type; a null content is reported as NET_DATA_ERROR with
                                // empty data, so success always delivers a non-null item.
                                val comment: Any? = commentItemResponse.content
                                if (comment != null)
                                    callback.onResult(comment, msg, status)
                                else
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                            // Logout forwards empty data and message with the server status.
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)

                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Parse failures report empty data, not the raw body.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    /**
     * Posts to the biji_zan action with the given params; success carries empty data and the
     * server message, and failures follow the empty-data pattern of recommendCancel.
     */
    override fun good(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success status is NET_OPERATION_SUCCESS; the presenter must update
                            // any displayed count itself since nothing is returned.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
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
     * Counterpart of good using the biji_zancancel action; reply handling is the same, so the two
     * should be kept in step.
     */
    override fun goodCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            // Success returns only the message and status.
                            NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, status)
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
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
     * Submits the book_jy request and, on success, returns BorrowSuccessResponse.content as the
     * payload.
     */
    override fun borrowBook(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=book_jy" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                val borrowSuccessResponse = Gson().fromJson(
                                    response,
                                    BorrowSuccessResponse::class.java
                                )
                                val borrowSuccess = borrowSuccessResponse.content
                                // A null content after a success status is downgraded to
                                // NET_DATA_ERROR with empty data, so callers can rely on a
                                // non-null object whenever the status is NET_OPERATION_SUCCESS.
                                if (borrowSuccess != null)
                                    callback.onResult(borrowSuccess, msg, status)
                                else
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                            // Logout forwards empty data and message with the server status.
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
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
     * Submits the book_xj request; on success the reply content is decoded as BookInfoResponse,
     * the same type getTop delivers, rather than a dedicated result type.
     */
    override fun continueBook(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=book_xj" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                val bookInfoResponse = Gson().fromJson(
                                    response,
                                    BookInfoResponse::class.java
                                )
                                val bookInfo = bookInfoResponse.content
                                // Null content after success becomes NET_DATA_ERROR with empty
                                // data.
                                if (bookInfo != null)
                                    callback.onResult(bookInfo, msg, status)
                                else
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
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
     * Submits the book_yd request; the success payload is again BookInfoResponse.content, handled
     * exactly like continueBook.
     */
    override fun reserveBook(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=book_yd" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                val bookInfoResponse = Gson().fromJson(
                                    response,
                                    BookInfoResponse::class.java
                                )
                                val bookInfo = bookInfoResponse.content
                                // A non-null book object is required for a success result;
                                // otherwise NET_DATA_ERROR with empty data is sent.
                                if (bookInfo != null)
                                    callback.onResult(bookInfo, msg, status)
                                else
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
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
     * Submits the book_ydcancel request; it shares continueBook's and reserveBook's reply
     * handling, so the callback gets a BookInfoResponse content object on success.
     */
    override fun reserveCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=Book&a=book_ydcancel" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            return
                        }
                        val status = jsonObject.getInt("status")
                        var msg = jsonObject.getString("msg")
                        if (msg == null) msg = ""
                        when (status) {
                            NetInfo.NET_OPERATION_SUCCESS -> {
                                val bookInfoResponse = Gson().fromJson(
                                    response,
                                    BookInfoResponse::class.java
                                )
                                val bookInfo = bookInfoResponse.content
                                // Null content after success becomes NET_DATA_ERROR with empty
                                // data, as in the other book_* actions.
                                if (bookInfo != null)
                                    callback.onResult(bookInfo, msg, status)
                                else
                                    callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                            NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", status)
                            else -> if ("" != msg) {
                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                            } else {
                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Any JSONException while reading this reply is reported as NET_DATA_ERROR
                    // with empty data.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
