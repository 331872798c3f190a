/*
 * Holds one process-wide executor, which initThreadPool must create before go submits tasks. Calls
 * to go made before that are logged and the task is dropped.
 */
package com.zalmebex.ndrcsharebook.utils.thread

import com.zalmebex.ndrcsharebook.utils.LogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadPool {
    var instances: ExecutorService? = null
        private set
    val TAG: String = ThreadPool::class.java.simpleName
    fun initThreadPool(maxValue: Int) {
        if (maxValue > 0) {
            // The core size is at least 3: an argument of 1 or 2 becomes 3, and zero or a negative
            // value falls back to 5.
            val max = if (maxValue < 3) 3 else maxValue
            // With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead of
            // adding threads, so the pool stays at its core size and the maximum of 30 is not
            // reached.
            instances = ThreadPoolExecutor(max, 30, 60L, TimeUnit.SECONDS,
                    LinkedBlockingQueue(), MyThread(), ThreadPoolExecutor.AbortPolicy())
        } else {
            instances = ThreadPoolExecutor(5, 30, 60L, TimeUnit.SECONDS,
                    LinkedBlockingQueue(), MyThread(), ThreadPoolExecutor.AbortPolicy())
        }
    }

    /**
     * Synchronized on the ThreadPool object, so submissions are serialized with each other but not
     * with initThreadPool.
     */
    @Synchronized
    fun <U, R> go(runtask: Runtask<U, R>) {
        if (instances == null) {
            LogUtils.e(TAG + "ThreadPool没有被初始化，请在Application中进行初始化操作...")
            return
        }
        instances?.execute(runtask)
    }

    @Synchronized
    fun go(runnable: Runnable) {
        if (instances == null) {
            LogUtils.e(TAG + "ThreadPool没有被初始化，请在Application中进行初始化操作...")
            return
        }
        instances?.execute(runnable)
    }
}
