/*
 * Carries out the reading actions declared by ReadNDModel (count a read, cancel a recommendation,
 * collect or uncollect) by posting the caller's params with OkHttpUtils to fixed endpoints, each
 * with Utils().getToken() appended. Each reply is handled asynchronously in a StringCallback:
 * transport failures go to netOnErrorInfo, and bodies are parsed as JSON and mapped from their
 * "status" and "msg" fields to one Callback.onResult(payload, message, NetInfo code).
 * collectionOrCancel routes by mark to the private collection or collectionCancel sender, which
 * share one mapping.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel.Callback

class ReadNDModelImpl : ReadNDModel{
    /**
     * This forwards to BaseModel's default; every request here calls it from onError with its URL
     * and the exception, which may be null.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    override fun addReadCount(params: HashMap<String, String>, callback: Callback) {
        // The token suffix is fetched from a fresh Utils each time this method runs.
        val url = "http://books.example:8081/center?m=App&c=FileInfo&a=ReadFile"+Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url,e,callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url+"_response: "+response)
                try {
                    // JSON parsing is attempted only when Utils.isTextNull returns true; any other
                    // reply is dropped without a callback.
                    if (Utils.isTextNull(response)){
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")){
                            val stateCode = jsonObject.getInt("status")
                            // The only status surfaced is NET_EXIT_LOGIN, with empty payload and
                            // message. Success, other codes, a missing "status" and parse errors
                            // produce no callback at all.
                            when(stateCode){
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("","",NetInfo.NET_EXIT_LOGIN)
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // The exception is only printed; the caller is not notified.
                    e.printStackTrace()
                }
            }
        })
    }

    override fun recommendCancel(params: HashMap<String, String>, callback: Callback) {
        // Replies map as follows: NET_EXIT_LOGIN and NET_OPERATION_SUCCESS keep their codes with
        // an empty payload, and any other code becomes NET_GET_FAIL or NET_DATA_ERROR depending on
        // whether msg is empty.
        val url = "http://books.example:8081/center?m=App&c=FileInfoRecommend&a=Cancel"+Utils().getToken()
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url,e,callback)
            }
            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url+"_response: "+response)
                try {
                    if (Utils.isTextNull(response)){
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")){
                            val stateCode = jsonObject.getInt("status")
                            // A missing "msg" makes getString throw, which sends even a successful
                            // status into the catch as NET_DATA_ERROR.
                            val msg = jsonObject.getString("msg")?:""
                            when(stateCode){
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("","",NetInfo.NET_EXIT_LOGIN)
                                }
                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    // The server's msg goes in the message slot for the caller to
                                    // show, and the payload stays empty.
                                    callback.onResult("",msg,NetInfo.NET_OPERATION_SUCCESS)
                                }
                                else -> {
                                    if (msg!=""){
                                        // For example, {"status": s, "msg": "denied"}, with s
                                        // unmatched, gives onResult("denied", "denied",
                                        // NET_GET_FAIL).
                                        callback.onResult(msg,msg,NetInfo.NET_GET_FAIL)
                                    }else{
                                        callback.onResult("",msg,NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        }else{
                            // A body that parses but has no "status" is passed back whole as the
                            // payload; an empty body and parse failures below pass "".
                            callback.onResult(response ?: "","",NetInfo.NET_DATA_ERROR)
                        }
                    }else{
                        callback.onResult("","",NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A bad body or a non-integer status ends here and is reported once as
                    // NET_DATA_ERROR.
                    callback.onResult("","",NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    override fun collectionOrCancel(mark: Int, params: HashMap<String, String>, callback: Callback) {
        // mark 0 means add and 1 means cancel; other values fall through the when, so no request
        // is made and no result ever arrives.
        when(mark){
            0->{
                val collectionUrl = "http://books.example:8081/center?m=App&c=FileInfoCollection&a=Add" + Utils().getToken()
                collection(collectionUrl,params,callback)
            }
            1->{
                val collectionUrl = "http://books.example:8081/center?m=App&c=FileInfoCollection&a=Cancel" + Utils().getToken()
                collectionCancel(collectionUrl,params,callback)
            }
        }
    }

    //收藏
    private fun collection(url: String, params: HashMap<String, String>, callback: Callback){
        // Adds the book to the collection. On login expiry and on every data-error path the raw
        // response string becomes the payload, so the server text reaches the caller.
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url,e,callback)
            }
            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url+"_response: "+response)
                try {
                    if (Utils.isTextNull(response)){//response不为空
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")){
                            val stateCode = jsonObject.getInt("status")
                            val msg = jsonObject.getString("msg")?:""
                            when(stateCode){
                                NetInfo.NET_EXIT_LOGIN -> {
                                    // Login expiry forwards the full body as the payload with an
                                    // empty message.
                                    callback.onResult(response ?: "","",NetInfo.NET_EXIT_LOGIN)
                                }
                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    callback.onResult("",msg,NetInfo.NET_OPERATION_SUCCESS)
                                }
                                else -> {
                                    if (msg!=""){
                                        callback.onResult(msg,msg,NetInfo.NET_GET_FAIL)
                                    }else{
                                        // A non-success code with an empty msg yields
                                        // onResult(<raw body>, "", NET_DATA_ERROR).
                                        callback.onResult(response ?: "",msg,NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        }else{
                            callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                        }
                    }else{//response为空
                        // Because of response ?: "", a null body arrives as an empty string rather
                        // than null.
                        callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Parse failures still produce exactly one callback, carrying the raw text and
                    // NET_DATA_ERROR.
                    callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }

    //取消收藏
    private fun collectionCancel(url: String, params: HashMap<String, String>, callback: Callback){
        // Cancels a collection entry and uses the same status mapping as collection, only against
        // the Cancel endpoint chosen when mark is 1.
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url,e,callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url+"_response: "+response)
                try {
                    if (Utils.isTextNull(response)){
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")){
                            val stateCode = jsonObject.getInt("status")
                            val msg = jsonObject.getString("msg")?:""
                            when(stateCode){
                                NetInfo.NET_EXIT_LOGIN -> {
                                    // On login expiry the caller receives the raw body as the
                                    // payload.
                                    callback.onResult(response ?: "","",NetInfo.NET_EXIT_LOGIN)
                                }
                                NetInfo.NET_OPERATION_SUCCESS -> {
                                    callback.onResult("",msg,NetInfo.NET_OPERATION_SUCCESS)
                                }
                                else -> {
                                    if (msg!=""){
                                        // A non-empty msg is copied into both the payload and the
                                        // message, tagged NET_GET_FAIL.
                                        callback.onResult(msg,msg,NetInfo.NET_GET_FAIL)
                                    }else{
                                        callback.onResult(response ?: "",msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        }else{
                            callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                        }
                    }else{
                        callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON, a missing msg or a non-integer status all end here as a
                    // single NET_DATA_ERROR callback.
                    callback.onResult(response ?: "","", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
