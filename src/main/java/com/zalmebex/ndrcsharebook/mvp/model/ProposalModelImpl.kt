/*
 * Submits the user's proposal form as a POST with the token appended to the URL, and reports the
 * outcome through one callback.onResult call. The JSON reply is read the same way as in
 * MyTracksModelImpl.selectVideo: status picks the NetInfo code, msg becomes the message, and a
 * JSONException becomes NET_DATA_ERROR.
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

class ProposalModelImpl: ProposalModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

    /**
     * Only the status matters. Success carries an empty payload plus the server's msg, and a
     * failing status with a non-empty msg is shown to the user as NET_GET_FAIL.
     */
    override fun submitProposal(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://books.example:8081/center?m=App&c=User&a=lyjianyi" + Utils().getToken()
        OkHttpUtils.post().url(url)
                .params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonBack = JSONObject(response)
                        if (jsonBack.has("status")) {
                            val status = jsonBack.getInt("status")
                            val msg = jsonBack.optString("msg", "")
                            // A logged-out reply is checked before success and carries neither
                            // payload nor message.
                            if (status == NetInfo.NET_EXIT_LOGIN) {
                                //无错误
                                callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                            } else if (status == NetInfo.NET_OPERATION_SUCCESS) {
                                callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                            } else {
                                when {
                                    msg != "" ->//有错误，但信息返回正常，显现后台传过来的提示
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    else -> callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        } else {
                            // Well-formed JSON without a status key passes on the raw text, or ""
                            // when response is null.
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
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
}
