package com.zalmebex.ndrcsharebook.utils.thread

import android.os.Handler
import android.os.Looper

/**
 * A task for ThreadPool.go: doInBackground runs on the pool with the given input, onResult then
 * gets its result on the main thread.
 */
abstract class Runtask<U, R>(private val input: U) : Runnable {

    abstract fun doInBackground(input: U): R

    open fun onResult(result: R) {}

    override fun run() {
        val result = doInBackground(input)
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }
}
