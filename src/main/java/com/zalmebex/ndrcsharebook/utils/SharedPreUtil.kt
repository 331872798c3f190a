/*
 * Static wrappers that write and read one String in a named SharedPreferences file. The caller
 * passes the file name and mode on every call, so both must match between a save and a later read.
 */
package com.zalmebex.ndrcsharebook.utils

import android.content.Context

/**
 *    desc   : preference 工具类
 */
class SharedPreUtil private constructor() {

    companion object {

        /************************* SharedPreferences ***************************/

        fun saveString(
            context: Context,
            name: String,
            mode: Int,
            key: String,
            value: String
        ) {
            // apply returns before the disk write finishes, but a getString on the same file sees
            // the new value at once.
            context.getSharedPreferences(name, mode)
                .edit()
                .putString(key, value)
                .apply()
        }

        fun getString(
            context: Context,
            name: String,
            mode: Int,
            key: String,
            defValue: String
        ): String? {
            // Returns defValue when the key is absent.
            return context.getSharedPreferences(name, mode)
                .getString(key, defValue)
        }
    }

    /**
     * Makes the private constructor always fail, so only the companion methods are usable.
     */
    init {
        throw UnsupportedOperationException("The class " + javaClass.getSimpleName() + " can not be instantiated!")
    }
}
