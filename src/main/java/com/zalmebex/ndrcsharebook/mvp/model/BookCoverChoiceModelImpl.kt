/*
 * Uploads an image file as a multipart POST together with form parameters, and reports the parsed
 * reply through BaseModel.Callback. The reply mapping is the same as in the other submit-style
 * models. Exit-login and operation-success give empty data, other statuses give msg or the raw
 * text, and anything unparsable gives NET_DATA_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class BookCoverChoiceModelImpl : BookCoverChoiceModel {

    override fun uploadCover(file: File, params: HashMap<String, String>, callback: BaseModel.Callback) {
        // The image is sent under field photo with the fixed name cover.png, and the token from
        // Utils is appended to the query string.
        OkHttpUtils.post().url("http://library.example:8081/center?m=App&c=User&a=adminbookphotoadd" + Utils().getToken())
                .params(params).addFile("photo", "cover.png", file).build().execute(object : StringCallback() {

            override fun onError(call: Call, e: Exception?, id: Int) {
                // The URL is rebuilt here rather than captured, so it carries the token current
                // when the error arrives.
                netOnErrorInfo("http://library.example:8081/center?m=App&c=User&a=adminbookphotoadd" + Utils().getToken(), e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("http://library.example:8081/center?m=App&c=User&a=adminbookphotoadd" + Utils().getToken() + "_response: " + response)
                try {
                    // Parsing starts only when Utils.isTextNull returns true. Otherwise the raw
                    // text, or an empty string for null, goes out as NET_DATA_ERROR.
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status"))
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        else {
                            val status = jsonObject.getInt("status")
                            val message = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", message, NetInfo.NET_OPERATION_SUCCESS)
                                else -> if (message != "")
                                    callback.onResult(message, message, NetInfo.NET_GET_FAIL)
                                else
                                    callback.onResult(response ?: "", message, NetInfo.NET_DATA_ERROR)
                            }
                        }
                    } else
                        callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }

            }

        })
    }

}
