package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.unit.UnitListResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class UnitSearchModelImpl : UnitSearchModel {

    override fun selectUnit(
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url = "http://sharebook.example:8081/center?m=App&c=Public&a=SelectOffice" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", -110)
                            else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    2 -> callback.onResult("", "", 2)
                                    1013 -> callback.onResult("", msg, 1013)
                                    else -> if (msg != "")
                                        callback.onResult(msg, msg, -112)
                                    else
                                        callback.onResult("", msg, -110)
                                }
                            }
                        } else callback.onResult("", "", -110)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onResult("", "", -110)
                    }
                }
            })
    }


    override fun getList(
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        val url =
            "http://sharebook.example:8081/center?m=App&c=Public&a=OfficeListByKey" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", -110)
                            else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    2 -> callback.onResult("", "", 2)
                                    1003 -> {
                                        val unitListResponse = Gson().fromJson(
                                            resp,
                                            UnitListResponse::class.java
                                        )
                                        val total =
                                            if (unitListResponse.total == null) "1" else unitListResponse.total!!.trim()
                                        val page = Integer.valueOf(total)
                                        val list = unitListResponse.content
                                        if (list == null || list.isEmpty())
                                            callback.onResult("", msg, -110)
                                        else {
                                            // total count first, then the units
                                            val result = arrayListOf<Any>()
                                            result.add(page)
                                            result.add(list)
                                            callback.onResult(result, msg, 1003)
                                        }
                                    }
                                    else -> if (msg != "")
                                        callback.onResult(msg, msg, -112)
                                    else
                                        callback.onResult("", msg, -110)
                                }
                            }
                        } else callback.onResult("", "", -110)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onResult("", "", -110)
                    }
                }
            })
    }


}
