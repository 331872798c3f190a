/*
 * Posts a comment to one of two endpoints, chosen by mark, and maps the JSON reply's status and
 * msg into a single callback.onResult with a NetInfo code. The token from Utils() is appended to
 * the URL, the reply is logged, and transport failures go to netOnErrorInfo.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class BookWriteCommendModelImpl : BookWriteCommendModel{
    /**
     * Forwards to BookWriteCommendModel's default via the qualified super call.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<BookWriteCommendModel>.netOnErrorInfo(value, e, callback)
    }

    /**
     * Only mark 1 selects the FileInfoComment endpoint; any other value, such as 0 or 2, posts to
     * BookComment.
     */
    override fun write(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url:String
        url = if (mark==1){
            "http://library.example:8081/center?m=App&c=FileInfoComment&a=Add"
        }else{
            "http://library.example:8081/center?m=App&c=BookComment&a=Add"
        }
        OkHttpUtils.post().url(url+Utils().token).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                // The URL, with the token appended, is rebuilt at error time for the error report.
                netOnErrorInfo(url+ Utils().token,e,callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url +"_response: "+ response)
                try {
                    // The body is parsed only when Utils.isTextNull returns true; otherwise it is
                    // returned raw as NET_DATA_ERROR.
                    if (Utils.isTextNull(response)){
                        val obj = JSONObject(response)
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        }else{
                            val status = obj.getInt("status")
                            val string = obj.optString("msg", "")
                            when(status){
                                NetInfo.NET_EXIT_LOGIN -> {
                                    callback.onResult("","",NetInfo.NET_EXIT_LOGIN)
                                }

                                NetInfo.NET_OPERATION_SUCCESS->{
                                    // Success passes empty data and the server message.
                                    callback.onResult("",string, NetInfo.NET_OPERATION_SUCCESS)
                                }

                                else->{
                                    // A non-empty msg is sent as both data and message with
                                    // NET_GET_FAIL; an empty one falls back to the raw reply as a
                                    // data error.
                                    if (string!=""){
                                        callback.onResult(string,string,NetInfo.NET_GET_FAIL)
                                    }else{
                                        callback.onResult(response ?: "", string,NetInfo.NET_DATA_ERROR)
                                    }

                                }
                            }

                        }
                    }else{
                        callback.onResult(response ?: "", "",NetInfo.NET_DATA_ERROR)
                    }
                }catch (e:JSONException){
                    // A JSON error, including a non-numeric status, is printed and reported as a
                    // data error.
                    e.printStackTrace()
                    callback.onResult(response ?: "", "",NetInfo.NET_DATA_ERROR)

                }
            }
        })
    }
}
