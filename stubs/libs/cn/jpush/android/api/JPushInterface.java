/*
 * Stand-in of the JPush SDK (cn.jpush.android, not served by any registry), written from the app's calls.
 * A push service is not rebuilt here: the calls succeed locally and nothing is ever pushed;
 * setAliasAndTags keeps what it was asked in requests and answers gotResult(answer, alias, tags) on the
 * main thread (answer is 0; a test playing the service sets another code, such as 6002, its timeout).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JPushInterface {
    /** What the app asked the service to hold, oldest first: {alias, tags}. */
    public static final List<Object[]> requests = new ArrayList<>();
    public static int answer = 0;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        requests.add(new Object[]{alias, tags});
        final int code = answer;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, tags);
            }
        });
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }
}
