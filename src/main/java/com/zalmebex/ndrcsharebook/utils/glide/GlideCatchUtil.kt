package com.zalmebex.ndrcsharebook.utils.glide

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool

/**
 * Glide 图片缓存: the size of its disk cache, and clearing it.
 */
class GlideCatchUtil private constructor() {

    companion object {
        private val instance = GlideCatchUtil()

        fun getInstance(): GlideCatchUtil = instance
    }

    /** Bytes in Glide's disk cache folder. */
    fun getCacheSizeForLong(context: Context): Long =
            FileSizeUtil.getAutoFileOrFilesSizeForLong(Glide.getPhotoCacheDir(context)?.absolutePath)

    /** Clears the disk cache on a pool thread and the memory cache at once (on the main thread). */
    fun clearImageAllCache(context: Context) {
        val appContext = context.applicationContext
        ThreadPool.go(Runnable { Glide.get(appContext).clearDiskCache() })
        if (Looper.myLooper() == Looper.getMainLooper()) Glide.get(appContext).clearMemory()
    }
}
