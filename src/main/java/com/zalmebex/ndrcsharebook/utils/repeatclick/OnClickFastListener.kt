/*
 * Drops clicks that come within a delay window after the last accepted click and passes the rest
 * to onFastClick.
 */
package com.zalmebex.ndrcsharebook.utils.repeatclick

import android.view.View
import com.zalmebex.ndrcsharebook.utils.LogUtils

abstract class OnClickFastListener: BaseClickListener() {
    companion object {
        /**
         * Shared by every instance, so a quick click on one view also suppresses a click on
         * another.
         */
        private var lastClickTime : Long = 0
    }
    private var DELAYTIME : Long = 500

    private fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        // With the 500 ms default, accepted click times 1000 then 1300 drop the second and keep
        // 1000. A click at 1600 passes, and a zero gap is not treated as fast.
        if (0 < (time - lastClickTime) && (time - lastClickTime) < DELAYTIME) {
            LogUtils.e("-------return true-------->>")
            return true
        }
        lastClickTime = time
        return false
    }

    override fun onClick(v: View) {
        if (isFastDoubleClick()){
            return
        }
        onFastClick(v)
    }

    fun setDelayTime(delayTime : Long) :OnClickFastListener{
        DELAYTIME = delayTime
        return this
    }

    abstract fun onFastClick(v:View)
}
