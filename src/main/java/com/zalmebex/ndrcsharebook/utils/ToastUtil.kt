/*
 * Wraps SmartToast so callers show short, long or centered long toast messages through one object.
 */
package com.zalmebex.ndrcsharebook.utils

import com.coder.zzq.smartshow.toast.SmartToast

object ToastUtil {

    fun showToast(s: String){
        SmartToast.show(s)
    }
    fun showLongToast(s: String){
        SmartToast.showLong(s)
    }
    fun showCenterLongToast(s: String){
        SmartToast.showLongInCenter(s)
    }
}
