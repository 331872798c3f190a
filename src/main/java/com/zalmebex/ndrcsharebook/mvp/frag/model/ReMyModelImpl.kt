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

class ReMyModelImpl : ReMyModel {
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        return super<ReMyModel>.netOnErrorInfo(value, e, callback)
    }
    override fun getComments(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=Center&a=Comment" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")

                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 ->
                                        callback.onResult("", "", 2)
                                    1003 ->
                                    {
                                        val lists = ArrayList<Any?>()
                                        val total = if (!json.isNull("total")) json.getString("total").trim() else "1"
                                        lists.add(Integer.valueOf(total))
                                        if (json.has("content")) {
                                            val content = json.getString("content").trim { it <= ' ' }
                                            if ("" == content || "null" == content.toLowerCase()) {
                                                callback.onResult("", msg, -110)
                                                return
                                            }
                                            val array = json.getJSONArray("content")
                                            if (array != null) {
                                                lists.add(array)
                                            } else {
                                                callback.onResult("", msg, -110)
                                                return
                                            }
                                        } else {
                                            callback.onResult("", msg, -110)
                                            return
                                        }
                                        callback.onResult(lists, msg, 1003)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)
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
    override fun remove(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")

                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 ->
                                        callback.onResult("", "", 2)
                                    1013 ->
                                    {
                                        callback.onResult("", msg, 1013)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)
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
    override fun comment(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=AddItem" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=AddItem" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 -> callback.onResult("", "", 2)
                                    1013 -> {
                                        val data = Gson().fromJson<CommentItemResponse>(response, CommentItemResponse::class.java)
                                                .content
                                        if (data != null)
                                            callback.onResult(data, msg, 1013)
                                        else
                                            callback.onResult("", msg, -110)
                                    }
                                    else ->
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)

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
    override fun good(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=Biji&a=biji_zan" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=addTop" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 ->
                                        callback.onResult("", "", 2)
                                    1013 ->
                                    {
                                        callback.onResult("", msg, 1013)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)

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
    override fun goodCancel(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=Biji&a=biji_zancancel" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CancelTop" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 ->
                                        callback.onResult("", "", 2)
                                    1013 ->
                                    {
                                        callback.onResult("", msg, 1013)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)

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
    override fun removeComment(mark:Int,params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = if(mark == 1)
            "http://sharebook.example:8081/center?m=App&c=BookComment&a=CommentDelete" + Utils().token
        else
            "http://sharebook.example:8081/center?m=App&c=FileInfoComment&a=CommentDelete" + Utils().token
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
                                val json = JSONObject(response)
                                if (!json.has("status")) {
                                    callback.onResult(response ?: "", "", -110)
                                    return
                                }
                                val status = json.getInt("status")
                                val msg = json.optString("msg", "")
                                when (status) {
                                    2 ->
                                        callback.onResult("", "", 2)
                                    1013 ->
                                    {
                                        callback.onResult("", msg, 1013)
                                    }
                                    else -> {
                                        if ("" != msg)
                                            callback.onResult(msg, msg, -112)
                                        else
                                            callback.onResult("", msg, -110)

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
