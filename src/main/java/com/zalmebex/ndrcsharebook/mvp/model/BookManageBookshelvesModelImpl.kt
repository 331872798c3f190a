package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvessResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class BookManageBookshelvesModelImpl : BookManageBookshelvesModel {

    override fun getBookshelvesList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=Book&a=shujianlist" + Utils().getToken())
                .params(params).build().execute(object : StringCallback() {

            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo("http://library.example:8081/center?m=App&c=Book&a=shujianlist" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("http://library.example:8081/center?m=App&c=Book&a=shujianlist" + Utils().getToken() + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status"))
                            callback.onResult(response ?: "", "", -110)
                        else {
                            val status = jsonObject.getInt("status")
                            val message = jsonObject.optString("msg", "")
                            when (status) {
                                2 -> callback.onResult("", "", 2)
                                1003 -> {
                                    val bookshelvessResponse = Gson().fromJson(response, BookshelvessResponse::class.java)
                                    if (bookshelvessResponse?.content != null && bookshelvessResponse.content!!.isNotEmpty())
                                        callback.onResult(bookshelvessResponse.content!!, message, 1003)
                                    else
                                        callback.onResult(response ?: "", message, -110)
                                }
                                else -> if (message != "")
                                    callback.onResult(message, message, -112)
                                else
                                    callback.onResult(response ?: "", message, -110)
                            }
                        }
                    } else
                        callback.onResult(response ?: "", "", -110)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", -110)
                }

            }

        })
    }

    override fun submit(params: HashMap<String, String>, callback: BaseModel.Callback) {
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=User&a=adminbooklocationsetconfrim" + Utils().getToken())
                .params(params).build().execute(object : StringCallback() {

            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo("http://library.example:8081/center?m=App&c=User&a=adminbooklocationsetconfrim" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("http://library.example:8081/center?m=App&c=User&a=adminbooklocationsetconfrim" + Utils().getToken() + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status"))
                            callback.onResult(response ?: "", "", -110)
                        else {
                            val status = jsonObject.getInt("status")
                            val message = jsonObject.optString("msg", "")
                            when (status) {
                                2 -> callback.onResult("", "", 2)
                                1013 -> callback.onResult("", message, 1013)
                                else -> if (message != "")
                                    callback.onResult(message, message, -112)
                                else
                                    callback.onResult(response ?: "", message, -110)
                            }
                        }
                    } else
                        callback.onResult(response ?: "", "", -110)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", -110)
                }

            }

        })
    }

}
