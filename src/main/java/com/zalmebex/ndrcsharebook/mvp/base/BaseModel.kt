/*
 * Shared model error handling: a failed call is logged, then its exception message goes to the
 * Callback with status NetInfo.NET_ERROR.
 */
package com.zalmebex.ndrcsharebook.mvp.base

import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo

interface BaseModel {
    /**
     * 接口异常
     * @param value 接口 value
     * @param e     exception
     */
    fun netOnErrorInfo(value: String, e: Exception?, callback: Callback) {
        val message = e?.message
        LogUtils.e("${value}_error:$message")
        // A "Canceled" message stops here, so the callback never hears of it.
        if ("Canceled" == message) {
            return
        }
        val msg = if (e?.message == null) ""
        else e.message!!
        callback.onResult(msg, "", NetInfo.NET_ERROR)
    }

    /**
     * 回调接口
     */
    interface Callback {
        fun onResult(any: Any, msg: String, status: Int)
    }
}
