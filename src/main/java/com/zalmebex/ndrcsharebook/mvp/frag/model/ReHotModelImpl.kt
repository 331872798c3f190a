package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.comment.CommentItemResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class ReHotModelImpl : ReHotModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ReHotModel>.netOnErrorInfo(value, e, callback)
    }

    override fun getComments(params: HashMap<String, String>, callback: BaseModel.Callback) {
        /**
         * 评论列表
         * 1003：成功，结果为 [total, content]
         */
        val url = "http://books.example:8081/center?m=App&c=Center&a=Comment" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1003 -> {
                                            val list = ArrayList<Any>()
                                            val s_total = if (jsonObject.isNull("total")) "1" else jsonObject.getString("total").trim()
                                            list.add(s_total.toInt())
                                            if (jsonObject.has("content")) {
                                                val content = jsonObject.getString("content").trim { it <= ' ' }
                                                // 内容为空或为 "null" 时视为错误
                                                if ("" != content && "null" != content.toLowerCase()) {
                                                    list.add(jsonObject.getJSONArray("content") ?: return callback.onResult("", msg, -110))
                                                    callback.onResult(list, msg, 1003)
                                                } else {
                                                    callback.onResult("", msg, -110)
                                                }
                                            } else {
                                                callback.onResult("", msg, -110)
                                            }
                                        }
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })

    }

    //评论删除
    override fun remove(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1013 -> callback.onResult("", msg, 1013)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })
    }

    //书和章节评论
    override fun comment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1013 -> {
                                            val commentItemResponse = Gson().fromJson(response, CommentItemResponse::class.java)
                                            val data = commentItemResponse.content ?: return callback.onResult("", msg, -110)
                                            callback.onResult(data, msg, 1013)
                                        }
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })
    }

    //点赞
    override fun good(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1013 -> callback.onResult("", msg, 1013)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })
    }

    //取消点赞
    override fun goodCancel(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1013 -> callback.onResult("", msg, 1013)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })
    }

    //评论删除
    override fun removeComment(mark: Int, params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if (mark == 1) "http://books.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token else
            "http://books.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token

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
                                val jsonObject = JSONObject(response)
                                if (!jsonObject.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                } else {
                                    val status = jsonObject.getInt("status")
                                    val msg = jsonObject.optString("msg", "")
                                    when (status) {
                                        2 -> callback.onResult("", "", 2)
                                        1013 -> callback.onResult("", msg, 1013)
                                        else -> if (msg != "") {
                                            callback.onResult(msg, msg, -112)//自定义错误
                                        } else {
                                            callback.onResult("", msg, -110)
                                        }
                                    }
                                }
                            } else {
                                callback.onResult("", "", -110)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onResult("", "", -110)
                        }
                    }
                })
    }
}
