package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class BookWriteCommendModelImpl : BookWriteCommendModel{
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<BookWriteCommendModel>.netOnErrorInfo(value, e, callback)
    }

    override fun write(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url:String
        url = if (mark==1){
            "http://library.example:8081/center?m=App&c=FileInfoComment&a=Add"
        }else{
            "http://library.example:8081/center?m=App&c=BookComment&a=Add"
        }
        OkHttpUtils.post().url(url+Utils().token).params(params).build().execute(object : StringCallback(){
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url+ Utils().token,e,callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url +"_response: "+ response)
                try {
                    if (Utils.isTextNull(response)){
                        val obj = JSONObject(response)
                        if (!obj.has("status")) {
                            callback.onResult(response ?: "", "", -110)
                        }else{
                            val status = obj.getInt("status")
                            val string = obj.optString("msg", "")
                            when(status){
                                2 -> {
                                    callback.onResult("","",2)
                                }

                                1013->{
                                    callback.onResult("",string, 1013)
                                }

                                else->{
                                    if (string!=""){
                                        callback.onResult(string,string,-112)
                                    }else{
                                        callback.onResult(response ?: "", string,-110)
                                    }

                                }
                            }

                        }
                    }else{
                        callback.onResult(response ?: "", "",-110)
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                    callback.onResult(response ?: "", "",-110)

                }
            }
        })
    }
}
