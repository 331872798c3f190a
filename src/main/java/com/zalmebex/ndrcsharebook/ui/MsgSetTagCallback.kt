/*
 * Receives JPush's result for setting tags on MainActivity. Code 0 is logged. On code 6002, the
 * timeout case, it retries only when ExampleUtil reports a connection, by posting message 1002
 * carrying the tag set to the activity's mHandler. Any other code is ignored.
 */
package com.zalmebex.ndrcsharebook.ui

import cn.jpush.android.api.TagAliasCallback
import com.zalmebex.ndrcsharebook.jpush.ExampleUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils

class MsgSetTagCallback internal constructor(aty: MainActivity) : TagAliasCallback {

    private var activity: MainActivity

    init {
        activity = aty
    }

    override fun gotResult(code: Int, alias: String?, tags: MutableSet<String>?) {
        when (code) {
            0 ->
                LogUtils.e("-------->>Set tag and alias success")
            6002 -> {
                LogUtils.e("-------->>Failed to set alias and tags due to timeout. Try again after 60s.")
                // 延迟 60 秒来调用 Handler 设置标签
                if (ExampleUtil.isConnected(activity.applicationContext)) {
                    // 1000 * 60 ms gives a 60,000 ms delay before mHandler receives what 1002 with
                    // the tags.
                    activity.mHandler.sendMessageDelayed(activity.mHandler.obtainMessage(1002, tags), (1000 * 60).toLong())
                } else {
                    LogUtils.e("-------->>No network")
                }

            }
        }
    }
}
