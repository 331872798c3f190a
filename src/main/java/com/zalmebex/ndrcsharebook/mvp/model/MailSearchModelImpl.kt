/*
 * Posts a search query's parameters to a server endpoint and reports the results through
 * BaseModel.Callback. Status handling mirrors the other models. On success, though, the decoded
 * MailListSearchsResponse groups are flattened on ThreadPool into one mixed list. Each group
 * contributes its header and at most three of its items, plus an MLSeaMoreItem holding the rest
 * when the group has more than three.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.maillist.MLSeaMoreItem
import com.zalmebex.ndrcsharebook.model.maillist.MailListSearchsResponse
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * 通讯录-搜索
 */
class MailSearchModelImpl : MailSearchModel {
    /**查询
     * @param params--post参数
     * @param callback 回调
     */
    override fun searchList(params: HashMap<String, String>, callback: BaseModel.Callback) {
        val url = "http://sharebook.example:8081/center?m=App&c=User&a=Search" + Utils().token
        OkHttpUtils.post().url(url).params(params).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                netOnErrorInfo(url, e, callback)
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtils.e(url + "_response: " + response)
                try {
                    if (Utils.isTextNull(response)) {
                        val jsonObject = JSONObject(response)
                        if (!jsonObject.has("status")) {
                            callback.onResult(response ?: "", "", NetInfo.NET_DATA_ERROR)
                        } else {
                            val status = jsonObject.getInt("status")
                            val msg = jsonObject.optString("msg", "")
                            when (status) {
                                NetInfo.NET_GET_SUCCESS -> {
                                    val cusResponse = Gson().fromJson<MailListSearchsResponse>(response, MailListSearchsResponse::class.java)
                                    // A success with null or empty content reports NET_DATA_ERROR
                                    // and never starts the flattening task.
                                    if (cusResponse.content == null || cusResponse.content!!.isEmpty()) {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    } else {
                                        // The flattening runs inside a Runnable given to
                                        // ThreadPool.go, so the success onResult is called from
                                        // that task rather than directly from onResponse.
                                        ThreadPool.go(object : Runnable {
                                            override fun run() {
                                                // all holds group headers, items and MLSeaMoreItem
                                                // entries together, hence the element type Any.
                                                var all = arrayListOf<Any>()
                                                for (item in cusResponse.content!!) {
                                                    // Groups with null or empty items are dropped
                                                    // entirely, header included; if every group is
                                                    // empty, the callback still gets an empty list with
                                                    // NET_GET_SUCCESS.
                                                    if (item.items == null || item.items!!.size == 0) continue
                                                    all.add(item)
                                                    // For example, a group of 5 items adds the group,
                                                    // then items 0 to 2, then one MLSeaMoreItem holding
                                                    // items 3 and 4; a group of exactly 3 items adds no
                                                    // MLSeaMoreItem.
                                                    if (item.items!!.size > 3) {
                                                        all.add(item.items!![0])
                                                        all.add(item.items!![1])
                                                        all.add(item.items!![2])
                                                        val moreU = MLSeaMoreItem()
                                                        moreU.name = "更多联系人"
                                                        // subList(3, size) covers every item after the first
                                                        // three, so the shown items and this entry span the
                                                        // group without overlap.
                                                        moreU.items = item.items!!.subList(3, item.items!!.size)
                                                        all.add(moreU)
                                                    } else {
                                                        // Groups of one to three items are added in full
                                                        // after their header.
                                                        all.addAll(item.items!!)
                                                    }
                                                }
                                                // The data is the flattened list rather than the
                                                // response's content, so the caller receives the
                                                // order built above.
                                                callback.onResult(all, msg, NetInfo.NET_GET_SUCCESS)
                                            }
                                        })
                                    }
                                }
                                // The logout and failure branches behave as in the other models
                                // and run directly in onResponse, not on ThreadPool.
                                NetInfo.NET_EXIT_LOGIN -> callback.onResult("", "", NetInfo.NET_EXIT_LOGIN)
                                else -> {
                                    if (msg != "") {
                                        callback.onResult(msg, msg, NetInfo.NET_GET_FAIL)
                                    } else {
                                        callback.onResult("", msg, NetInfo.NET_DATA_ERROR)
                                    }
                                }
                            }
                        }
                    } else {
                        callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    // A JSONException, including one from a non-numeric status, yields
                    // NET_DATA_ERROR with empty data and message.
                    callback.onResult("", "", NetInfo.NET_DATA_ERROR)
                }
            }
        })
    }
}
