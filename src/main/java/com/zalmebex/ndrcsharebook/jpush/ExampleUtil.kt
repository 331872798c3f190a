package com.zalmebex.ndrcsharebook.jpush

import android.content.Context
import android.net.ConnectivityManager

/**
 * Small checks used around the JPush alias/tag calls and the push receiver.
 */
object ExampleUtil {
    // Push aliases and tags allow letters, digits, Chinese characters and _ @ ! # $ & * + = . |
    private val TAG_ALIAS = Regex("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$")

    fun isValidTagAndAlias(s: String): Boolean = TAG_ALIAS.matches(s)

    fun isEmpty(s: String?): Boolean = s == null || s.trim().isEmpty()

    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected
    }
}
