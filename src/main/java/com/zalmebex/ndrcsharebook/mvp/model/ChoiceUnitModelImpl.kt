/*
 * Posts params to the SelectOffice endpoint. Unlike the other models here, it forwards the raw
 * body and the server's own status number as the result code, leaving interpretation to the
 * caller.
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

class ChoiceUnitModelImpl : ChoiceUnitModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super<ChoiceUnitModel>.netOnErrorInfo(value, e, callback)
    }


    override fun selectUnit(params: HashMap<String, String>, callback: BaseModel.Callback) {

        val url = "http://sharebook.example:8081/center?m=App&c=Public&a=SelectOffice" + Utils().getToken()

        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                // Logs the exception message, or the text null when there is none, before the
                // shared error handler runs.
                LogUtils.e("---error--->>" + e?.message)
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e("SELECT_UINT_response: $response")
                try {
                    // A null body becomes "", which JSONObject rejects, and a missing or
                    // non-integer status also throws. Each of these lands in the catch as
                    // NET_DATA_ERROR.
                    callback.onResult(response ?: "", "", JSONObject(response ?: "").getInt("status"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                }
            }

        })

    }

}
