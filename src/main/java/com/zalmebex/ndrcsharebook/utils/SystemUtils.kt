package com.zalmebex.ndrcsharebook.utils

import android.app.ActivityManager
import android.content.Context

object SystemUtils {

    /** True when a running process of this device has the given name. */
    fun isAppAlive(context: Context, packageName: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        return manager.runningAppProcesses?.any { it.processName == packageName } ?: false
    }
}
