/*
 * Handles JPush broadcasts: it counts received notifications in CONST.jpush_value and mirrors that
 * count onto the launcher badge through ShortcutBadger, and re-broadcasts custom messages inside
 * the app. When a notification is opened, it lowers the count and reads the "tuisong" field of the
 * JSON extra to choose a target: "1" main screen, "2" a detail screen picked by "isdzs", "3"
 * message content. All three routes climb the same ladder. If the process is dead, they relaunch
 * through the launch intent with extras. If it is alive with no activities, they go to the splash
 * screen with extras. Otherwise they refresh the current screen when it already is the target, or
 * start the target. Shared state lives in CONST (jpush_value, userInfo, foreground) and in
 * BaseApplication's activity count and current activity.
 */
package com.zalmebex.ndrcsharebook.jpush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.MessageContentActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.SplashActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.SystemUtils
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONException
import org.json.JSONObject

/**
 * Dispatches on intent.action alone; an action matching none of the listed strings passes through
 * every branch and does nothing.
 */
class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // May be null; the custom-message and opened branches dereference it with !!, so both
        // require the broadcast to carry extras.
        val bundle = intent.extras
        // Registration here, and the rich-push callback and connection actions further down, are
        // accepted but trigger no work.
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            processCustomMessage(context, bundle)

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            // Each received notification adds one to the shared counter and repaints the badge.
            // For example, three unopened notifications show a badge of 3, which the opened branch
            // below counts back down.
            CONST.jpush_value = CONST.jpush_value + 1
            ShortcutBadger.applyCount(BaseApplication.mContext, CONST.jpush_value)
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            // The notification id is read only for logging; routing never uses it.
            val notificationId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
            LogUtils.e("------notificationId----->>$notificationId")

            // The guard keeps the counter from going negative. With a count of 0, opening a
            // notification leaves the badge unchanged.
            if (CONST.jpush_value > 0) {
                CONST.jpush_value = CONST.jpush_value - 1
                ShortcutBadger.applyCount(BaseApplication.mContext, CONST.jpush_value)
            }
            val value = bundle.getString("cn.jpush.android.EXTRA")
            // A missing extra opens nothing.
            if (value == null) return
            LogUtils.e("---value--->>" + value)
            try {
                // A malformed extra throws JSONException here. getString also throws when a key is
                // absent, so a missing "tuisong", "bookid", "isdzs" or "userId" ends routing with
                // only a printed stack trace.
                val json = JSONObject(value)
                val tuisong = json.getString("tuisong")
                // A blank value, or the literal text null in any letter case, is ignored; any
                // value other than "1", "2" or "3" matches no branch of the when.
                if (tuisong != null && "" != tuisong && "null" != tuisong.toLowerCase()) {
                    when (tuisong) {
                        "1" -> setMain(context)
                        "2" -> setDetails(context, json.getString("bookid"), json.getString("isdzs"))
                        "3" -> setMessageContent(context, json.getString("userId"))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
        } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
        }
    }

    // 3
    private fun setMessageContent(context: Context, userId: String?) {
        // Handles tuisong "3". isAppAlive is asked about the app's own package name, and the
        // result picks one of three paths: relaunch, splash, or in-app navigation.
        val isAlive = SystemUtils.isAppAlive(context, "com.zalmebex.ndrcsharebook")
        if (isAlive) {
            LogUtils.e("NotificationReceiverthe app process is alive")
            // activityCount and currentActivity come from BaseApplication; a positive count means
            // some activity of the app still exists.
            if (BaseApplication.instance.activityCount > 0) {
                val activity = BaseApplication.instance.currentActivity()
                if (activity is MessageContentActivity) {
                    // When the message screen is already on top, nothing happens if the user is
                    // logged out, userId is null, or the screen has no id.
                    if (CONST.userInfo == null)
                        return
                    if (userId == null)
                        return
                    if (activity.getId() == null)
                        return
                    // A different conversation opens as a new instance. trim with it <= ' ' strips
                    // spaces and control characters from both ends, so " 42\n" is passed as "42".
                    if (userId != activity.getId()) {
                        val intent = Intent(context, MessageContentActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", userId.trim { it <= ' ' })
                        context.startActivity(intent)
                    } else {
                        if (activity.isBackGround()) {//如果在后台，跳到前台，刷新数据
                            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            // Scans up to 100 running tasks and brings forward the first whose top
                            // activity belongs to this package, then refreshes. If no task
                            // matches, neither the move nor the refresh happens.
                            val runningTaskInfos = activityManager.getRunningTasks(100)
                            for (rti in runningTaskInfos) {
                                if (rti.topActivity.getPackageName() == context.packageName) {
                                    activityManager.moveTaskToFront(rti.id, 0)
                                    activity.refresh()
                                    break
                                }
                            }
                        } else//在前台，直接刷新数据
                        {
                            activity.refresh()
                        }
                    }
                } else
                {
                    // Any other screen on top hands off to goMessageContent, which needs a
                    // non-null userId.
                    if (CONST.userInfo == null)
                        return
                    goMessageContent(context, userId)
                }
            } else if (BaseApplication.instance.activityCount == 0) {
                // Both splash paths pass mark 3 and the userId under "id". goSplash also sends an
                // empty "isdzs", so the splash screen reads the same keys either way.
                if (CONST.userInfo != null) {
                    //说明在后台进程为0的情况
                    goSplashToMessageContent(context, 3, userId)
                } else {
                    //说明退出登录状态
                    goSplash(context, 3, userId, "")
                }
            }
        } else {
            LogUtils.e("NotificationReceiverthe app process is dead")
            //说明app进程已经死了,只能去欢迎界面了
            val myIntent = context.packageManager.getLaunchIntentForPackage("com.zalmebex.ndrcsharebook")
            myIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // These are the same "tuisong" and "id" keys the splash path uses, so whichever
            // activity receives them can route in one way.
            myIntent.putExtra("tuisong", 3)
            myIntent.putExtra("id", userId)
            context.startActivity(myIntent)
        }
    }

    //说明在后台进程为0的情况
    private fun goSplashToMessageContent(context: Context, mark: Int, userId: String?) {
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an activity;
        // Android refuses startActivity from such a context without it.
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("tuisong", mark)
        intent.putExtra("id", userId)
        context.startActivities(arrayOf(intent))// 启动欢迎或登录界面
    }

    private fun goMessageContent(context: Context, userId: String?) {
        // The !! throws before the login check runs if userId is null. The login check repeats the
        // caller's test.
        LogUtils.e("---userId--->>" + userId!!)
        if (CONST.userInfo != null) {
            val intent = Intent(context, MessageContentActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("id", userId)
            context.startActivities(arrayOf(intent))// 启动消息通知界面
        }
    }

    // 2
    //设置点击推送后具体跳转与具体的区别。
    private fun setDetails(context: Context, bookid: String?, isdzs: String?) {
        // Handles tuisong "2". isdzs selects the screen: "0" BookDetailsActivity, "1"
        // EBookDetailsActivity, "2" NormativeDocumentActivity; bookid identifies the item. Each
        // current-screen branch follows the same shape.
        val isAlive = SystemUtils.isAppAlive(context, "com.zalmebex.ndrcsharebook")
        if (isAlive) {
            LogUtils.e("NotificationReceiverthe app process is alive")
            if (BaseApplication.instance.activityCount > 0) {
                val activity = BaseApplication.instance.currentActivity()
                if (activity is BookDetailsActivity) {
                    if (CONST.userInfo == null)
                        return
                    // Same screen type as requested. A matching id refreshes in place or brings
                    // the task forward. A different id starts a fresh instance with an empty
                    // "cut_url". The return at the end stops the fall-through below.
                    if (isdzs != null && "0" == isdzs) {
                        var intent: Intent?
                        if (bookid != null) {
                            if (activity.id != null) {
                                if (bookid == activity.id) {
                                    if (activity.isBackGround) {//如果在后台，跳到前台，刷新数据
                                        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                        val runningTaskInfos = activityManager.getRunningTasks(100)
                                        for (rti in runningTaskInfos) {
                                            if (rti.topActivity.packageName == context.packageName) {
                                                activityManager.moveTaskToFront(rti.id, 0)
                                                activity.refresh()
                                                break
                                            }
                                        }
                                    } else//在前台，直接刷新数据
                                    {
                                        activity.refresh()
                                    }
                                } else//创建一个新的该Activity的实例
                                {
                                    intent = Intent(context, BookDetailsActivity::class.java)
                                    intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("id", bookid.trim { it <= ' ' })
                                    intent.putExtra("cut_url", "")
                                    context.startActivity(intent)
                                }
                                // When bookid or the screen's id is null, control skips this
                                // return and reaches the checks below, which start nothing for
                                // "0".
                                return
                            }
                        }
                    }
                    // The request names a different detail type, so that screen is started
                    // instead; bookid!! requires an id for these launches.
                    if (isdzs != null && "1" == isdzs) {
                        val intent = Intent(context, EBookDetailsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        context.startActivity(intent)
                    } else if (isdzs != null && "2" == isdzs) {
                        val intent = Intent(context, NormativeDocumentActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        context.startActivity(intent)
                    }
                } else if (activity is EBookDetailsActivity) {
                    if (CONST.userInfo == null)
                        return
                    if (isdzs != null && "1" == isdzs) {
                        var intent: Intent?
                        if (bookid != null) {
                            if (activity.id != null) {
                                if (bookid == activity.id) {
                                    if (activity.isBackGround) {//如果在后台，跳到前台，刷新数据
                                        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                        val runningTaskInfos = activityManager.getRunningTasks(100)
                                        for (rti in runningTaskInfos) {
                                            if (rti.topActivity.packageName == context.packageName) {
                                                activityManager.moveTaskToFront(rti.id, 0)
                                                activity.refresh()
                                                break
                                            }
                                        }
                                    } else//在前台，直接刷新数据
                                    {
                                        activity.refresh()
                                    }
                                } else//创建一个新的该Activity的实例
                                {
                                    intent = Intent(context, EBookDetailsActivity::class.java)
                                    intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("id", bookid.trim { it <= ' ' })
                                    context.startActivity(intent)
                                }
                                return
                            }
                        }
                    }
                    if (isdzs != null && "0" == isdzs) {
                        val intent = Intent(context, BookDetailsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        intent.putExtra("cut_url", "")
                        context.startActivity(intent)
                    } else if (isdzs != null && "2" == isdzs) {
                        val intent = Intent(context, NormativeDocumentActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        context.startActivity(intent)
                    }
                } else if (activity is NormativeDocumentActivity) {
                    if (CONST.userInfo == null)
                        return
                    if (isdzs != null && "2" == isdzs) {
                        var intent: Intent?
                        if (bookid != null) {
                            if (activity.id != null) {
                                if (bookid == activity.id) {
                                    if (activity.isBackGround) {//如果在后台，跳到前台，刷新数据
                                        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                        val runningTaskInfos = activityManager.getRunningTasks(100)
                                        for (rti in runningTaskInfos) {
                                            if (rti.topActivity.packageName == context.packageName) {
                                                activityManager.moveTaskToFront(rti.id, 0)
                                                activity.refresh()
                                                break
                                            }
                                        }
                                    } else//在前台，直接刷新数据
                                    {
                                        activity.refresh()
                                    }
                                } else//创建一个新的该Activity的实例
                                {
                                    intent = Intent(context, NormativeDocumentActivity::class.java)
                                    intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("id", bookid.trim { it <= ' ' })
                                    context.startActivity(intent)
                                }
                                return
                            }
                        }
                    }
                    if (isdzs != null && "0" == isdzs) {
                        val intent = Intent(context, BookDetailsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        intent.putExtra("cut_url", "")
                        context.startActivity(intent)
                    } else if (isdzs != null && "1" == isdzs) {
                        val intent = Intent(context, EBookDetailsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("id", bookid!!.trim { it <= ' ' })
                        context.startActivity(intent)
                    }

                } else//不是Details界面
                {
                    // Not on any detail screen: if logged in, goDetails starts the requested
                    // screen with the "skipToAct" marker.
                    if (CONST.userInfo == null)
                        return
                    goDetails(context, bookid, isdzs)
                }
            } else if (BaseApplication.instance.activityCount == 0) {
                // Splash routing carries mark 2, the book id and isdzs, so the splash screen can
                // rebuild the same request.
                if (CONST.userInfo != null) {
                    //说明在后台进程为0的情况
                    goSplashToDetails(context, 2, bookid, isdzs)
                } else {
                    //说明退出登录状态
                    goSplash(context, 2, bookid, isdzs)
                }
            }

        } else {
            LogUtils.e("NotificationReceiverthe app process is dead")
            //说明app进程已经死了,只能去欢迎界面了
            val myIntent = context.packageManager.getLaunchIntentForPackage("com.zalmebex.ndrcsharebook")
            myIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // The dead-process launch carries tuisong 2, "id" and "isdzs" under the keys the
            // splash paths use.
            myIntent.putExtra("tuisong", 2)
            myIntent.putExtra("id", bookid)
            myIntent.putExtra("isdzs", isdzs)
            context.startActivity(myIntent)
        }
    }

    //说明在后台进程为0的情况
    private fun goSplashToDetails(context: Context, mark: Int, bookid: String?, isdzs: String?) {
        // Same three extras as the logged-out goSplash; only the caller's login state differs.
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("tuisong", mark)
        intent.putExtra("id", bookid)
        intent.putExtra("isdzs", isdzs)
        context.startActivities(arrayOf(intent))// 启动欢迎或登录界面
    }

    private fun goDetails(context: Context, bookid: String?, isdzs: String?) {
        // Both arguments are asserted non-null for logging. Unlike the in-app paths, bookid is
        // passed untrimmed, and an isdzs outside "0" to "2" starts nothing.
        LogUtils.e("---bookid--->>" + bookid!!)
        LogUtils.e("---isdzs--->>" + isdzs!!)
        if (CONST.userInfo != null) {
            if ("0" == isdzs) {
                val intent = Intent(context, BookDetailsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // "skipToAct" 1 is set on all three targets here and on goMain, but on no other
                // launch in this receiver.
                intent.putExtra("skipToAct", 1)//需要转跳的界面简单标识
                intent.putExtra("id", bookid)
                intent.putExtra("cut_url", "")
                context.startActivities(arrayOf(intent))
            } else if ("1" == isdzs) {
                val intent = Intent(context, EBookDetailsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("skipToAct", 1)//需要转跳的界面简单标识

                intent.putExtra("id", bookid)
                context.startActivities(arrayOf(intent))
            } else if ("2" == isdzs) {
                val intent = Intent(context, NormativeDocumentActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("skipToAct", 1)//需要转跳的界面简单标识
                intent.putExtra("id", bookid)
                context.startActivities(arrayOf(intent))
            }
        }
    }

    // 1
    private fun setMain(context: Context) {
        // Handles tuisong "1" with the same ladder as the other routes. The main screen has no id,
        // so being on top is enough to refresh or bring it forward.
        val isAlive = SystemUtils.isAppAlive(context, "com.zalmebex.ndrcsharebook")
        if (isAlive) {
            LogUtils.e("NotificationReceiverthe app process is alive")
            if (BaseApplication.instance.activityCount > 0) {
                val activity = BaseApplication.instance.currentActivity()
                if (activity is MainActivity) {
                    if (CONST.userInfo == null)
                        return
                    // isBackGround is a method call on MainActivity and MessageContentActivity but
                    // a property read on the detail screens.
                    if (activity.isBackGround()) {//如果在后台，跳到前台，刷新数据
                        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        val runningTaskInfos = activityManager.getRunningTasks(100)
                        for (rti in runningTaskInfos) {
                            if (rti.topActivity.getPackageName() == context.packageName) {
                                activityManager.moveTaskToFront(rti.id, 0)
                                activity.refresh()
                                break
                            }
                        }
                    } else//在前台，直接刷新数据
                    {
                        activity.refresh()
                    }
                } else//不是主界面
                {
                    if (CONST.userInfo == null)
                        return
                    goMain(context)
                }
            } else if (BaseApplication.instance.activityCount == 0) {
                // Logged out, goSplash sends mark 1 with empty "id" and "isdzs"; logged in, only
                // mark 1 is sent.
                if (CONST.userInfo != null) {
                    //说明在后台进程为0的情况
                    goSplashToMain(context, 1)
                } else {
                    //说明退出登录状态
                    goSplash(context, 1, "", "")
                }
            }

        } else {
            LogUtils.e("NotificationReceiverthe app process is dead")
            //说明app进程已经死了,只能去欢迎界面了
            val myIntent = context.packageManager.getLaunchIntentForPackage("com.zalmebex.ndrcsharebook")
            myIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // The main route needs no id, so only the route number is attached.
            myIntent.putExtra("tuisong", 1)
            context.startActivity(myIntent)
        }
    }

    //说明在后台进程为0的情况
    private fun goSplashToMain(context: Context, mark: Int) {
        // Only "tuisong" is set; the splash screen receives no "id" or "isdzs" on this path.
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("tuisong", mark)
        context.startActivities(arrayOf(intent))// 启动欢迎或登录界面
    }

    private fun goMain(context: Context) {
        // The login check repeats the one in setMain, so a logout between the two calls starts
        // nothing.
        if (CONST.userInfo != null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("skipToAct", 1)//需要转跳的界面简单标识
            context.startActivities(arrayOf(intent))
        }
    }

    //说明退出登录状态
    private fun goSplash(context: Context, mark: Int, bookid: String?, isdzs: String?) {
        // Used on the logged-out path of all three routes. Unused fields arrive as empty strings,
        // never omitted, so readers see the key either way.
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("tuisong", mark)//需要转跳的界面简单标识--- mark = 1 主界面，=2 Details页面， = 3 消息通知
        intent.putExtra("id", bookid)
        intent.putExtra("isdzs", isdzs)
        context.startActivities(arrayOf(intent))// 启动欢迎或登录界面
    }


    /**
     * Turns a JPush custom message into an app-local broadcast carrying "message" and, when
     * present, "extras".
     */
    private fun processCustomMessage(context: Context, bundle: Bundle?) {
        // Custom messages are forwarded only while CONST.foreground is set. Otherwise they are
        // dropped, and no badge or notification is produced.
        if (CONST.foreground) {
            // Requires the broadcast to carry extras; the message text may still be null.
            val message = bundle!!.getString("cn.jpush.android.MESSAGE")
            val extras = bundle.getString("cn.jpush.android.EXTRA")
            // Listeners must register for this exact action string. The broadcast is limited to
            // this package, so only receivers in this app with a matching filter get it.
            val msgIntent = Intent("MESSAGE_RECEIVED_ACTION")
            msgIntent.setPackage(context.packageName)
            msgIntent.putExtra("message", message)
            // Extras are attached only when ExampleUtil.isEmpty returns false and the text parses
            // as a JSON object with at least one key. For example, "{}" or malformed text sends
            // the broadcast without "extras".
            if (!ExampleUtil.isEmpty(extras)) {
                try {
                    val extraJson = JSONObject(extras)
                    if (extraJson.length() > 0) {
                        // The raw string is attached, not the parsed object, so receivers parse it
                        // again.
                        msgIntent.putExtra("extras", extras)
                    }
                } catch (e: JSONException) {

                }

            }
            context.sendBroadcast(msgIntent)
        }
    }

    /**
     * Holds a log tag and a bundle formatter, both private to this class.
     */
    companion object {
        private val TAG = "JPush"

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            // Builds one "\nkey:…, value:…" line per bundle key. It reads each key with its
            // expected type: the notification id as Int, the connection change as Boolean,
            // everything else as String.
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An empty extra adds no lines; the !! requires the extra to be a non-null
                    // string.
                    if (bundle.getString("cn.jpush.android.EXTRA")!!.length == 0) {
                        continue
                    }

                    try {
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        // Each top-level JSON key becomes its own line; for example,
                        // {"a":1,"b":"x"} yields "[a - 1]" and "[b - x]". Malformed JSON adds
                        // nothing and is swallowed silently.
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next().toString()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                    }

                } else {
                    // Bundle.getString returns null for a value of another type, so such keys
                    // print as null.
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            return sb.toString()
        }
    }
}
