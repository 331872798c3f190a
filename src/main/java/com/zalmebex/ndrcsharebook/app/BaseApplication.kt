package com.zalmebex.ndrcsharebook.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.coder.zzq.smartshow.core.SmartShow
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.OkHttpClient
import java.util.Stack
import java.util.concurrent.TimeUnit

/**
 * 应用入口: keeps the application context and the stack of open screens, and starts the pool, the
 * http client, push and toast.
 */
class BaseApplication : Application() {

    companion object {
        @get:JvmName("mContextValue")
        lateinit var mContext: Context

        @get:JvmName("instanceValue")
        lateinit var instance: BaseApplication
            private set

        fun getMContext(): Context = mContext

        fun getInstance(): BaseApplication = instance
    }

    /**
     * Screens in the order they were pushed; the last one is the current screen.
     */
    private val activityStack = Stack<Activity>()

    val activityCount: Int
        get() = activityStack.size

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = applicationContext

        ThreadPool.initThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1)
        OkHttpUtils.initClient(OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build())
        SmartShow.init(this)
        JPushInterface.init(this)

        // A screen closed by back or by the system leaves the stack too, so currentActivity is
        // always a live screen.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                activityStack.remove(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun pushActivity(activity: Activity) {
        if (!activityStack.contains(activity)) activityStack.add(activity)
    }

    fun currentActivity(): Activity = activityStack.lastElement()

    /**
     * Takes the screen off the stack and finishes it.
     */
    fun endActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    fun finishAllActivity() {
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) activity.finish()
        }
        activityStack.clear()
    }

    fun finishAllActivityExceptOne(cls: Class<*>) {
        for (activity in ArrayList(activityStack)) {
            if (activity.javaClass != cls) endActivity(activity)
        }
    }
}
