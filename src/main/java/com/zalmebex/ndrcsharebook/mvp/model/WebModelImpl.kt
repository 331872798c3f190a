/*
 * Runs the app's HTTP calls for ebook downloads and news favourites, and reports each outcome
 * through callback.onResult(data, msg, code) with a NetInfo code instead of a return value. A
 * download reports progress, failure and the saved file through FileCallBack. Adding, cancelling
 * and querying a favourite each post params to the library server and log the raw body. They then
 * map its JSON status field to success, logout, a server message or a data error. No state is kept
 * between calls.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.news.NewsCollectionResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Has no fields, so each method builds its own request and callback and can be changed on its own.
 */
class WebModelImpl : WebModel {
    // Result codes: -200 progress, -201 failure, -202 finished file
    override fun downloadFile(url: String, bookName: String, callback: BaseModel.Callback) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(object :FileCallBack(CONST.ebookPath + "/",bookName){
                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        LogUtils.e("$url" + "_progress:" + progress)
                        // The data argument is the raw Float progress, so the receiver has to cast
                        // it according to the code.
                        callback.onResult(progress, "",NetInfo.NET_DOWNLOADING)
                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                        LogUtils.e("$url" + "_error:" + e)
                        // Both data and msg are empty, and the exception reaches only the log.
                        callback.onResult("", "",NetInfo.NET_DOWNLOAD_FAIL)
                    }

                    override fun onResponse(file: File, id: Int) {
                        LogUtils.e("$url" + "_Response:" + file.absolutePath)
                        // The data is the written File, whose path the receiver can open.
                        callback.onResult(file, "",NetInfo.NET_DOWNLOAD_SUCCESS)
                    }

                })

    }

    /**
     * Mark 0 adds a favourite and mark 1 cancels one. Any other mark sends no request and never
     * calls the callback. The token from Utils().getToken() is appended directly to the query
     * string.
     */
    override fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        when(mark){
            0->{
                val url = "http://library.example:8081/center?m=App&c=Information&a=Collection" + Utils().getToken()
                collection(url,params,callback)
            }
            1->{
                val url = "http://library.example:8081/center?m=App&c=Information&a=CancelCollection" + Utils().getToken()
                collectionCancel(url,params,callback)
            }
        }
    }

    /**
     * Posts params and converts the server's JSON reply into a single callback result.
     */
    private fun collection(url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        // Transport failures, where no body arrived, go to netOnErrorInfo together
                        // with the url.
                        netOnErrorInfo(url,e,callback)
                    }
                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("$url" + "_response: " + response)
                        try {
                            // The body is parsed only when Utils.isTextNull(response) returns
                            // true; otherwise the raw body is reported as NET_DATA_ERROR.
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                // A JSON object without a status key is treated as malformed, and
                                // the raw body is passed on.
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    // optString makes a missing msg become "", which then selects
                                    // the data-error branch below.
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            // A success carries no data, only the server's msg.
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        else -> {
                                            // For example, any other status with msg "x" gives
                                            // onResult("x", "x", NET_GET_FAIL). The same status
                                            // with no msg gives the raw body with NET_DATA_ERROR.
                                            if (msg != "") {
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
     * Uses the same status mapping as collection, and only the endpoint differs. An edit to one
     * mapping has to be repeated in the other to keep both results alike.
     */
    private fun collectionCancel(url: String, params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url,e,callback)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("$url" + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        NetInfo.NET_OPERATION_SUCCESS -> {
                                            callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                        }
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            callback.onResult(response ?: "", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        else -> {
                                            if (msg != "") {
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
     * Asks the server about a favourite and returns the parsed content object on success.
     */
    override fun getNewsCollection(params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The token is concatenated onto the query string exactly as in collectionOrCancel.
        val url = "http://library.example:8081/center?m=App&c=Information&a=IsCollection" + Utils().getToken()
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        netOnErrorInfo(url,e,callback)
                    }
                    override fun onResponse(response: String?, id: Int) {
                        LogUtils.e("$url" + "_response: " + response)
                        try {
                            if (Utils.isTextNull(response)) {
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                                }else{
                                    val status = jsonObject.getInt("status")
                                    // getString throws JSONException when msg is absent. The catch
                                    // below then turns the whole reply into NET_DATA_ERROR, unlike
                                    // the optString in the other two calls.
                                    val msg = jsonObject.getString("msg")?:""
                                    when(status){
                                        // The success code checked here is NET_GET_SUCCESS, while
                                        // the add and cancel calls check NET_OPERATION_SUCCESS.
                                        NetInfo.NET_GET_SUCCESS -> {
                                            // The whole body is parsed a second time with Gson,
                                            // this time into the typed response.
                                            val newsCollectionResponse = Gson().fromJson(response,NewsCollectionResponse::class.java )
                                            if (newsCollectionResponse.content != null) {
                                                // A non-null content is checked just above, so the
                                                // non-null assertion cannot fail here.
                                                callback.onResult(newsCollectionResponse.content!!, msg, NetInfo.NET_GET_SUCCESS)
                                            }else{
                                                // A success status whose content is null is reported
                                                // as a data error with the raw body.
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                        NetInfo.NET_EXIT_LOGIN -> {
                                            // On logout the data is "", whereas collection and
                                            // collectionCancel pass the raw body.
                                            callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                        }
                                        else -> {
                                            if (msg != "") {
                                                callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                            } else {
                                                callback.onResult(response ?: "", msg, NetInfo.NET_DATA_ERROR)
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // This path also reports NET_DATA_ERROR with the raw body, the same as
                            // an empty or status-less reply.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }
                    }
                })
    }
}
