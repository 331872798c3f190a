/*
 * A string callback for an HTTP request that only logs: the exception message on error, or the raw
 * response on success.
 */
package com.zalmebex.ndrcsharebook.ui

import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

internal class EBookDetailsSaveReadCallback : StringCallback() {
	override fun onError(call: Call, e: Exception, id: Int) {
		val error = e.message
		LogUtils.e("---error--->>$error")
	}

	override fun onResponse(response: String?, id: Int) {
		LogUtils.e("-----SAVE_READ: $response")
	}
}
