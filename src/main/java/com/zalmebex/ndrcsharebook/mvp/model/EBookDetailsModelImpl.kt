/*
 * Sends the e-book details page's network requests and turns each server reply into a call on
 * BaseModel.Callback.onResult(data, msg, code). Every request method follows one pattern; the two
 * private collection helpers are reached only through collectionOrCancel. Each method appends
 * Utils().getToken() to a fixed endpoint path and POSTs the params map asynchronously with
 * OkHttpUtils. Transport failures go to netOnErrorInfo with the full url, and onResponse reads the
 * JSON "status" and "msg" fields to pick a NetInfo result code. The fetch methods (getTop,
 * getBottom, getMiddle) test for NET_GET_SUCCESS and return parsed Gson models, while the action
 * methods test for NET_OPERATION_SUCCESS and mostly return an empty data string. No state is kept
 * between calls, so methods can run in any order, and a receiver tells replies apart only by which
 * callback object it passed.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecordsResponse
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecordsResponse
import com.zalmebex.ndrcsharebook.model.comment.CommentItemResponse
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfoResponse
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
 * Description: 电子书详情页业务模块接口的实现类
 */
class EBookDetailsModelImpl : EBookDetailsModel {


    /**
     * Delegates unchanged to the inherited implementation. Every request's onError lands here with
     * the token-bearing url, the exception (which may be null) and the caller's callback, so
     * changing this changes transport-failure reporting for every request in this class.
     */
    public override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * 请求电子书详情页的顶部数据
     *
     * @param params
     * @param callback
     */
    override fun getTop(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfo&a=BookDetail"
        // url, which is path plus the token, is what gets requested and what onError reports,
        // while onResponse logs only path.
        val url = path + Utils().getToken()
        // Posts params as form fields and returns at once. The outcome arrives later through the
        // StringCallback below, so getTop itself never calls callback directly.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback() {
                    // Transport-level failures skip all JSON handling, and onResponse is not
                    // reached for that request.
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        // Passes url rather than path, so the error handler receives the address
                        // including the token.
                        netOnErrorInfo(url, e, callback)
                    }

                    // The checks run in this order: the reply text check, the JSON parse, the
                    // presence of status, then the status value. Each branch reports once and
                    // returns, and a JSONException from parsing or from getInt at any step is
                    // reported as NET_DATA_ERROR with the raw reply.
                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e(path + "_response: " + response)
                        try {
                            // The reply is parsed only when Utils.isTextNull returns true for it.
                            // Any other result falls to the else branch and is reported as
                            // NET_DATA_ERROR without parsing.
                            if (Utils.isTextNull(response)) {
                                // The JSONObject constructor throws JSONException when the text is
                                // not a JSON object, for example a bare array or an HTML error
                                // page, and the catch below handles it.
                                val dataRoot = JSONObject(response)
                                // A valid object without status, e.g. {"msg":"x"}, is a data error
                                // carrying the raw reply. The plain return leaves onResponse,
                                // because that function of the anonymous object is the nearest
                                // enclosing fun.
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                // getInt accepts a number or a numeric string and throws
                                // JSONException otherwise, which becomes NET_DATA_ERROR through
                                // the catch. msg falls back to an empty string when the key is
                                // absent.
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_GET_SUCCESS ->
                                        // json数据解析
                                        run {
                                            val gson = Gson()
                                            // Gson re-reads the full reply text rather than
                                            // dataRoot, and only its content field, the book, is
                                            // passed on as data.
                                            val bookResponse = gson.fromJson(response, EBookInfoResponse::class.java)
                                            val book = bookResponse.content
                                            if (book != null) {
                                                callback.onResult(book, msg, NetInfo.NET_GET_SUCCESS)
                                                // return@onResponse leaves the callback method from
                                                // inside the inline run block, so the data-error
                                                // report below runs only when content came back
                                                // null.
                                                return@onResponse
                                            }
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                        }

                                    // NET_EXIT_LOGIN is forwarded with empty data and an empty
                                    // message, so the receiver must act on the code alone.
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            // A non-success status with an empty or missing msg is
                                            // treated as malformed, and the raw reply is passed as
                                            // data.
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        // With a server message, e.g. msg "book removed", that
                                        // text becomes both data and message under NET_GET_FAIL,
                                        // so the receiver can read it from either argument.
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    }
                                }
                            } else {
                                // Reached when Utils.isTextNull returns false for the reply; no
                                // parsing is attempted.
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            // Prints the trace and still reports once with the raw reply. Only
                            // JSONException is caught here; exceptions of other types are not
                            // handled by this block.
                            e.printStackTrace()
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }

    /**
     * 请求电子书详情页的关联书籍数据
     *
     * @param params
     * @param callback
     */
    override fun getBottom(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfo&a=BookRelevant"
        // Same request pattern as getTop, here against the BookRelevant endpoint. The envelope
        // checks and the status handling also match getTop, and only the success branch differs.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    // Success needs both NET_GET_SUCCESS and a parsed list that is
                                    // long enough.
                                    NetInfo.NET_GET_SUCCESS ->
                                        // json数据解析
                                        run {
                                            val gson = Gson()
                                            // The related books come from
                                            // MainBooksResponse.content, mapped from the full
                                            // reply text.
                                            val booksResponse = gson.fromJson(response, MainBooksResponse::class.java)
                                            val books = booksResponse.content
                                            // Fewer than three books counts as failure. For
                                            // example, a list of 2 reaches the NET_DATA_ERROR
                                            // report below with the raw reply; only a list of 3 or
                                            // more is passed on as data.
                                            if (books != null && books.size >= 3) {
                                                callback.onResult(books, msg, NetInfo.NET_GET_SUCCESS)
                                                return@onResponse
                                            }
                                            // Also reached when Gson leaves content null, for
                                            // example when the reply has no content key.
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                        }

                                    // Exit-login and failing statuses are handled as in getTop.
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 请求电子书详页的中间数据（包括评论、借阅动态、阅读推荐）
     *
     * @param type     1--评论数据
     * @param params
     * @param callback
     */
    override fun getMiddle(type: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Declared without a value and assigned in every when branch, so it is definitely set
        // before use. Any type other than 1 or 2, including 0 or negative values, selects the
        // recommendation list.
        val path: String
        //根据type类型来判断请求的中间数据的类型
        when (type) {
            1 ->
                //请求评论数据
                path = "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentList"
            2 ->
                //请求借阅动态
                path = "http://books.example:8081/center?m=App&c=FileInfo&a=ReadList"
            else ->
                //请求阅读推荐
                path = "http://books.example:8081/center?m=App&c=FileInfo&a=RecommendList"
        }
        // 日志中只输出不带token的地址
        val url = path + Utils().getToken()

        // type is captured by the callback and decides again below which model parses the reply,
        // so the endpoint and the parser are chosen from the same value.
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
                        LogUtils.e("xyz ---- " + path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    // On success the caller receives an ArrayList whose element 0
                                    // is the total count as an Int and whose element 1 is the
                                    // payload. Every other outcome sends a String instead, so
                                    // receivers must check the code before casting data.
                                    NetInfo.NET_GET_SUCCESS ->
                                        // json数据解析
                                        run {
                                            val gson = Gson()
                                            val list = ArrayList<Any>()
                                            //请求到的数据集总数
                                            val count: Int = dataRoot.getString("total")?.trim()?.toIntOrNull() ?: 1
                                            list.add(count)
                                            //判断content数据内容是否为空
                                            if (dataRoot.has("content")) {
                                                // Trimming removes spaces and control characters at
                                                // both ends. Content that is then blank, or reads
                                                // null in any letter case, counts as empty.
                                                val content_str = dataRoot.getString("content").trim { it <= ' ' }
                                                if ("" != content_str && "null" != content_str.toLowerCase()) {
                                                    // type is read again here: 1 keeps the raw JSON, 2
                                                    // maps borrow records, and anything else maps
                                                    // recommendations, matching the endpoint chosen
                                                    // above.
                                                    when (type) {
                                                        1 -> {
                                                            // Comments are not mapped here. The whole dataRoot
                                                            // JSONObject becomes element 1 and the receiver
                                                            // parses it, so content [] still counts as success
                                                            // for type 1.
                                                            list.add(dataRoot)
                                                            callback.onResult(list, msg, NetInfo.NET_GET_SUCCESS)
                                                            // A plain return is allowed inside the inline run
                                                            // lambda and leaves onResponse, skipping the
                                                            // fallback report at the end of the block.
                                                            return
                                                        }
                                                        2 -> {
                                                            // Borrow records are parsed with Gson from the full
                                                            // reply. A null or empty list is a data error even
                                                            // though content was non-blank, so content [] fails
                                                            // here while the same content succeeds for type 1.
                                                            val recordsResponse = gson.fromJson(response, BorrowRecordsResponse::class.java)
                                                            val records = recordsResponse.content
                                                            if (records != null && records.isNotEmpty()) {
                                                                list.add(records)
                                                                callback.onResult(list, msg, NetInfo.NET_GET_SUCCESS)
                                                                return
                                                            }
                                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                            return
                                                        }
                                                        else -> {
                                                            // Recommendation records follow the same rule as
                                                            // borrow records: at least one entry is needed for
                                                            // success.
                                                            val recommendRecordsResponse = gson.fromJson(response, RecommendRecordsResponse::class.java)
                                                            val recommendRecords = recommendRecordsResponse.content
                                                            if (recommendRecords != null && recommendRecords.isNotEmpty()) {
                                                                list.add(recommendRecords)
                                                                callback.onResult(list, msg, NetInfo.NET_GET_SUCCESS)
                                                                return
                                                            }
                                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                                            return
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached only when content is missing, blank or reads
                                            // null. The count already added to list is discarded,
                                            // and the raw reply is sent instead.
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                        }

                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    }
                                }
                            } else {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            // This path also covers a missing total key, because getString throws
                            // before any payload is checked.
                            e.printStackTrace()
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }

    /**
     * 电子书收藏或取消收藏
     *
     * @param mark        0--收藏  1--取消收藏
     * @param params
     * @param callback
     */
    override fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Only marks 0 and 1 start a request. Any other value returns without a request and
        // without calling callback, so the receiver gets no result at all.
        when (mark) {
            0 ->
                // 0--收藏
                collection("http://books.example:8081/center?m=App&c=FileInfoCollection&a=Add", params, callback)
            1 ->
                // 1--取消收藏
                collectionCancel("http://books.example:8081/center?m=App&c=FileInfoCollection&a=Cancel", params, callback)
        }
    }


    /**
     * 电子书收藏
     * @param path 不带token的请求地址
     * @param params
     * @param callback
     */
    private fun collection(path: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // path comes from collectionOrCancel, so this helper requests path plus the token and logs
        // path alone.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    // Success is judged against NET_OPERATION_SUCCESS and returns
                                    // empty data, so the receiver learns only the code and msg.
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经收藏
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    // Exit-login here passes the raw reply as data, unlike most
                                    // other methods in this class, which pass an empty string.
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        // Failure text is handled as in the fetch methods: msg
                                        // becomes both data and message under NET_GET_FAIL.
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 取消收藏
     * @param path 不带token的请求地址
     * @param params
     * @param callback
     */
    private fun collectionCancel(path: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // Handles replies the same way as collection and differs only in the path passed in from
        // collectionOrCancel.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经取消收藏
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 荐藏--取消荐藏
     *
     * @param params
     * @param callback
     */
    override fun recommendCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfoRecommend&a=Cancel"
        // Apart from the missing-status check, every reply branch here sends empty data rather
        // than the raw reply. The same holds for remove, comment, good and goodCancel below, so
        // their receivers cannot inspect the server text on a data error.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经取消荐藏
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            // An empty msg still yields NET_DATA_ERROR, here with
                                            // empty data.
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    }
                                }
                            } else {
                                // No parse happens when Utils.isTextNull returns false, and the
                                // data is empty.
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
     * 删除评论
     *
     * @param params
     * @param callback
     */
    override fun remove(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete"
        // Whatever identifies the comment must already be in params. Nothing is added to the
        // request here apart from the token in the url.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经删除评论
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 电子书评论
     *
     * @param params
     * @param callback
     */
    override fun comment(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfoComment&a=AddItem"
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    // Adding a comment is an action, so success is
                                    // NET_OPERATION_SUCCESS. Unlike the other actions, the created
                                    // item is parsed from the reply and returned as data.
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经评论成功
                                        // 获取数据
                                        run {
                                            val gson = Gson()
                                            // CommentItemResponse.content becomes the data. A null
                                            // content turns the outcome into NET_DATA_ERROR with
                                            // empty data, even though the server reported success.
                                            val commitResponse = gson.fromJson(response, CommentItemResponse::class.java)
                                            val commit = commitResponse.content
                                            if (commit != null) {
                                                callback.onResult(commit, msg, NetInfo.NET_OPERATION_SUCCESS)
                                                return@onResponse
                                            }
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        }

                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 同意评论(点赞)
     *
     * @param params
     * @param callback
     */
    override fun good(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfoComment&a=addTop"
        // On success only the reply's msg reaches the caller, with empty data.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经赞成
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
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
     * 取消同意(点赞)
     *
     * @param params
     * @param callback
     */
    override fun goodCancel(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // 日志中只输出不带token的地址
        val path = "http://books.example:8081/center?m=App&c=FileInfoComment&a=CancelTop"
        // Handles replies the same way as good; only the endpoint action differs.
        val url = path + Utils().getToken()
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
                        LogUtils.e(path + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val dataRoot = JSONObject(response)
                                if (!dataRoot.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                    return
                                }
                                val status = dataRoot.getInt("status")
                                val msg: String = dataRoot.optString("msg", "")
                                when (status) {
                                    NetInfo.NET_OPERATION_SUCCESS ->
                                        //已经取消赞成
                                        callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    NetInfo.NET_EXIT_LOGIN ->
                                        callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    else -> {
                                        //未知错误
                                        if ("" == msg) {
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                            return@onResponse
                                        }
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    }
                                }
                            } else {
                                callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A JSONException here can only come from the constructor or getInt,
                            // before any report, so the caller still receives one NET_DATA_ERROR
                            // with empty data.
                            callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                        }

                    }
                })
    }
}
