/*
 * Talks to the unit-search actions of the sharebook server: selectUnit posts a selection and
 * getList fetches units matching a key. Both methods append Utils().getToken() to the URL, post
 * the caller's params through OkHttpUtils and report the outcome with a single
 * callback.onResult(data, msg, code). Transport failures go to netOnErrorInfo. Replies are read as
 * JSON and their status is mapped to a NetInfo code, with any JSONException reported as
 * NET_DATA_ERROR. The two methods differ only in which success status they accept and what they
 * pass back on success.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.unit.UnitListResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class UnitSearchModelImpl : UnitSearchModel {

    /**
     * Posts params to the SelectOffice action. On NET_OPERATION_SUCCESS the callback gets empty
     * data and the server's msg, so callers learn only whether the call succeeded.
     */
    override fun selectUnit(
        params: HashMap<String, String>,
        callback: BaseModel.Callback
    ) {
        // getToken's result is concatenated directly onto the query string, with no separator
        // added here.
        val url = "http://sharebook.example:8081/center?m=App&c=Public&a=SelectOffice" + Utils().getToken()
        OkHttpUtils.post().url(url).params(params)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    netOnErrorInfo(url, e, callback)
                }

                override fun onResponse(resp: String?, id: Int) {
                    LogUtils.e(url + "_response: " + resp)
                    try {
                        // The body is parsed only when Utils.isTextNull returns true; otherwise
                        // the reply counts as a data error with empty data.
                        if (Utils.isTextNull(resp)) {
                            val jsonObject = JSONObject(resp!!)
                            // A JSON object without a status field is passed back raw as data with
                            // NET_DATA_ERROR.
                            if (!jsonObject.has("status"))
                                callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                            else {
                                val status = jsonObject.getInt("status")
                                // getString throws JSONException when msg is absent, and the catch
                                // below turns that into NET_DATA_ERROR even when status was valid.
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                // Exit-login keeps its code with empty data. Any unmatched status
                                // with a non-empty msg, for example "no unit", gives onResult("no
                                // unit", "no unit", NET_GET_FAIL). An unmatched status with an
                                // empty msg gives NET_DATA_ERROR.
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_OPERATION_SUCCESS -> callback.onResult("", msg, NetInfo.NET_OPERATION_SUCCESS)
                                    else -> if (msg != "")
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    else
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        } else callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Malformed JSON, a non-numeric status and a missing msg all end here with
                        // empty data.
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }


    /**
     * Posts search params to OfficeListByKey. Unlike selectUnit, it accepts NET_GET_SUCCESS and
     * also deserializes the same reply text with Gson into UnitListResponse.
     */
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
                                callback.onResult(resp ?: "", "", NetInfo.NET_DATA_ERROR)
                            else {
                                val status = jsonObject.getInt("status")
                                var msg = jsonObject.getString("msg")
                                if (msg == null) msg = ""
                                when (status) {
                                    NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                    NetInfo.NET_GET_SUCCESS -> {
                                        val unitListResponse = Gson().fromJson(
                                            resp,
                                            UnitListResponse::class.java
                                        )
                                        // A missing total defaults to "1"; otherwise it is trimmed
                                        // before parsing, so " 12 " becomes 12.
                                        val total =
                                            if (unitListResponse.total == null) "1" else unitListResponse.total!!.trim()
                                        val page = Integer.valueOf(total)
                                        val list = unitListResponse.content
                                        // A success reply whose content is null or empty is
                                        // reported as NET_DATA_ERROR, so NET_GET_SUCCESS never
                                        // carries an empty list.
                                        if (list == null || list.isEmpty())
                                            callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                        else {
                                            // total count first, then the units
                                            val result = arrayListOf<Any>()
                                            // Because result holds Any, the receiver has to cast
                                            // both entries back to their types by position.
                                            result.add(page)
                                            result.add(list)
                                            callback.onResult(result, msg, NetInfo.NET_GET_SUCCESS)
                                        }
                                    }
                                    else -> if (msg != "")
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    else
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                }
                            }
                        } else callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                }
            })
    }


}
