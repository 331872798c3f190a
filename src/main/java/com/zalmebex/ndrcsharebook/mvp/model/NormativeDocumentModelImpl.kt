/*
 * Sends form POST requests for one document's detail page and reports each outcome through
 * BaseModel.Callback.onResult(data, msg, code). Every public method builds its URL by appending
 * Utils().getToken() to a fixed endpoint, posts the caller's params through OkHttpUtils, and
 * handles the reply in an anonymous StringCallback. Transport failures go to netOnErrorInfo.
 * Replies are parsed with org.json to read status and msg, and for the read calls Gson then maps
 * the body into a response class. No state is kept between calls, so requests may overlap and each
 * answers only through its own callback, after the method has returned.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecordsResponse
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecordsResponse
import com.zalmebex.ndrcsharebook.model.comment.CommentItemResponse
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfoResponse
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottomsInfoResponse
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
 * Implements NormativeDocumentModel with one request per method. The class holds no fields, so one
 * instance can serve any number of overlapping calls without interference.
 */
class NormativeDocumentModelImpl : NormativeDocumentModel {
    /**
     * Transport-level errors from every request in this class end here, with the request URL as
     * the value. The override only forwards to the interface default, so changing it changes error
     * reporting for all methods at once.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
    /**
     * Fetches the data shown in the bottom section of the detail page. On success the callback
     * gets the content of NDBottomsInfoResponse rather than the whole wrapper, so callers cast
     * data to that content's type.
     */
    override fun getBottom(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The URL is built once per call and reused by the log line and the error path, so both
        // report the exact address, including the token suffix.
        val url = "http://library.example:8081/center?m=App&c=FileInfo&a=Recommend" + Utils().getToken()
        // execute with a callback queues the request and returns at once; results arrive only
        // through the StringCallback below.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // The exception may be null, as the library signature allows; it is passed on
                    // unchanged together with the URL.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url, e, callback)
                    }

                    // The response is nullable. Every fallback below substitutes an empty string,
                    // so onResult never receives null as data.
                    override fun onResponse(response: String?, id: Int) {
                        // Logs every reply, good or bad, tagged with its URL, before any parsing,
                        // so malformed bodies still show up in the log.
                        LogUtils.e("${url}_response: $response")
                        // Only JSONException is caught here. It covers a body that is not a JSON
                        // object and a status that is not an integer, and both are reported as
                        // NET_DATA_ERROR with the raw body.
                        try {
                            // Parsing happens only on the branch where Utils.isTextNull(response)
                            // returns true. Otherwise the raw text, or an empty string for null,
                            // is reported as NET_DATA_ERROR.
                            if (Utils.isTextNull(response)) {
                                val jObj = JSONObject(response)
                                // A reply without a status key cannot be classified, so it is
                                // treated as malformed data rather than as a failure message.
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    // Because optString defaults to an empty string, an absent msg
                                    // and an explicitly empty msg behave the same in the failure
                                    // branch below.
                                    var msg = jObj.optString("msg", "")
                                    // There are three outcomes. A logged-out status gets empty
                                    // data, success maps the body, and any other status becomes
                                    // NET_GET_FAIL when the server sent a message and
                                    // NET_DATA_ERROR when it did not. For example, an unmatched
                                    // status with msg "x" yields onResult("x", "x", NET_GET_FAIL).
                                    when (status) {
                                        // A logged-out status short-circuits before any body
                                        // mapping; the caller gets only the code.
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)

                                        NetInfo.NET_GET_SUCCESS -> {
                                            // The whole body is parsed a second time, this time by
                                            // Gson. The org.json pass above only decided the
                                            // status.
                                            val recordsResponse = Gson().fromJson(response, NDBottomsInfoResponse::class.java)
                                            // An empty content collection is treated like a
                                            // missing one. A success with nothing to show
                                            // therefore reaches the caller as NET_DATA_ERROR
                                            // carrying the raw body.
                                            if (recordsResponse?.content != null && recordsResponse.content!!.isNotEmpty())
                                                callback.onResult(recordsResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            else
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)

                                        }
                                        else -> {
                                            // The message is passed as both data and msg, so a
                                            // caller reading either argument can show it.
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
                            // The raw body is passed back so the caller can log or inspect what
                            // failed to parse.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }

    /**
     * Loads one page of a list for the middle section, chosen by type: 1 for comments, 2 for the
     * read list, anything else for the recommendation list. On success, data is an ArrayList whose
     * element 0 is the total page count as an Int and whose element 1 is the list payload, whose
     * form depends on type.
     */
    override fun getMiddle(type: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Any type other than 1 or 2, including 0 or negative values, falls to the recommendation
        // endpoint. The same type value later selects the parser, so this when and the one inside
        // the success branch must stay in step.
        val url =when(type){
            1 -> "http://library.example:8081/center?m=App&c=FileInfoComment&a=CommentList" + Utils().getToken()
            2 -> "http://library.example:8081/center?m=App&c=FileInfo&a=ReadList" + Utils().getToken()
            else -> "http://library.example:8081/center?m=App&c=FileInfo&a=RecommendList" + Utils().getToken()
        }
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_GET_SUCCESS -> {
                                            // The result layout is [0] total as an Int and [1] the
                                            // payload. Callers index into it, so the order of the
                                            // adds matters.
                                            var result: ArrayList<Any> = ArrayList()
                                            // getString throws JSONException when total is
                                            // missing. That sends the whole reply to the catch
                                            // block as NET_DATA_ERROR, even if status was success.
                                            var totalPage: String? = jObj.getString("total")
                                            // Blank or non-integer totals fall back to 1. For
                                            // example, " 4 " gives 4 after the trim, while "4.0"
                                            // or "abc" give 1.
                                            result.add(totalPage?.trim()?.toIntOrNull() ?: 1)
                                            // Trimming with it <= ' ' strips spaces and control
                                            // characters at both ends. Absent content becomes an
                                            // empty string, so the check below covers both cases.
                                            var content = if(jObj.has("content")) jObj.getString("content").trim { it <= ' ' }  else  ""
                                            // Empty content and the text "null" in any letter case
                                            // are both rejected. org.json renders a JSON null as
                                            // that text, so a reply with content set to null ends
                                            // up here as NET_DATA_ERROR.
                                            if(""!=content&& "null"!=content.toLowerCase()){
                                                when(type){
                                                    1 -> {
                                                        // For comments, the parsed JSONObject itself is
                                                        // passed on instead of a Gson model, so the caller
                                                        // reads its content on its own.
                                                        result.add(jObj)
                                                        callback.onResult(result, msg, NetInfo.NET_GET_SUCCESS)
                                                    }
                                                    2 -> {
                                                        // Read-list items are mapped with
                                                        // BorrowRecordsResponse. If the mapped list is
                                                        // empty, the reply is reported as a data error, even
                                                        // though the content text was non-empty.
                                                        val recordsResponse = Gson().fromJson(response, BorrowRecordsResponse::class.java)
                                                        if (recordsResponse.content != null && recordsResponse.content!!.isNotEmpty()){
                                                            result.add(recordsResponse.content!!)
                                                            callback.onResult(result, msg, NetInfo.NET_GET_SUCCESS)
                                                        } else
                                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                    }
                                                    else -> {
                                                        // Recommendation items are mapped with
                                                        // RecommendRecordsResponse, under the same
                                                        // empty-list rule as the read list.
                                                        val recordsResponse = Gson().fromJson(response, RecommendRecordsResponse::class.java)
                                                        if (recordsResponse.content != null && recordsResponse.content!!.isNotEmpty()){
                                                            result.add(recordsResponse.content!!)
                                                            callback.onResult(result, msg, NetInfo.NET_GET_SUCCESS)
                                                        } else
                                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                    }
                                                }
                                            }else{
                                                // Reached when status was success but content was
                                                // empty or null; the raw body goes back so the
                                                // caller can see what arrived.
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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
    /**
     * Fetches the main details of the document for the top of the page. Unlike getBottom, any
     * non-null content counts as success with no emptiness check, and the callback gets the
     * content of EBookInfoResponse.
     */
    override fun getTop(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfo&a=FileDetail"  + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)

                                        NetInfo.NET_GET_SUCCESS -> {
                                            // Only the presence of content is checked, so an empty
                                            // object mapped by Gson still reaches the caller as
                                            // NET_GET_SUCCESS.
                                            val recordsResponse = Gson().fromJson(response, EBookInfoResponse::class.java)
                                            if (recordsResponse.content != null)
                                                callback.onResult(recordsResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            else{
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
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

    /**
     * Chooses between adding and removing a collection entry by mark: 0 adds and 1 cancels. Any
     * other mark sends no request and never calls the callback.
     */
    override fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when(mark){
            0-> collection("http://library.example:8081/center?m=App&c=FileInfoCollection&a=Add" + Utils().getToken(), params, callback)
            1-> collectionCancel("http://library.example:8081/center?m=App&c=FileInfoCollection&a=Cancel" + Utils().getToken(), params, callback)
            else -> {}
        }
    }

    /**
     * Posts the add request. Success here is keyed to NET_OPERATION_SUCCESS, not NET_GET_SUCCESS,
     * and carries no data, only msg.
     */
    private fun collection(url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        // Unlike most methods in this class, the logged-out case
                                        // here passes the raw reply as data rather than an empty
                                        // string.
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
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

    /**
     * Posts the removal request with the same reply handling as collection, including passing the
     * raw reply on a logged-out status.
     */
    private fun collectionCancel(url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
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

    /**
     * Cancels a recommendation. Its fallbacks send empty data instead of the raw reply, except
     * when the status key is missing, where the body is still passed.
     */
    override fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfoRecommend&a=Cancel" + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                // Here, and in the blank-reply and parse-failure
                                                // paths of this method, the raw reply is dropped, so
                                                // the caller sees only the code.
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
     * Deletes a comment identified by params. Reply handling matches recommendCancel: on success
     * the callback gets no payload, only msg.
     */
    override fun remove(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
     * Adds a comment. On NET_OPERATION_SUCCESS it hands back the content of CommentItemResponse
     * rather than an empty string, so success carries a payload here, unlike the other write
     * calls.
     */
    override fun comment(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            // Gson maps the full body; only its content is
                                            // forwarded to the caller.
                                            val recordsResponse = Gson().fromJson(response, CommentItemResponse::class.java)
                                            // A success status whose body lacks content is
                                            // downgraded to NET_DATA_ERROR with empty data.
                                            if (recordsResponse.content != null)
                                                callback.onResult(recordsResponse.content!!, msg, NetInfo.NET_OPERATION_SUCCESS)
                                            else{
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
     * Posts params to the addTop endpoint. Success carries only msg, and every fallback matches
     * recommendCancel: empty data except when the status key is missing.
     */
    override fun good(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
     * Counterpart of good that posts to the CancelTop endpoint. Reply handling is identical, so
     * one callback implementation can serve both.
     */
    override fun goodCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://library.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().getToken()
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
                                val jObj = JSONObject(response)
                                if (jObj.has("status")) {
                                    val status: Int = jObj.getInt("status")
                                    var msg = jObj.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                } else {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
