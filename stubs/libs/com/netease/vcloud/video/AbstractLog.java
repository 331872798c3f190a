/*
 * Stand-in of the NetEase live-stream video SDK's AbstractLog (no registry serves that SDK), written from
 * the calls in com/netease/vcloud/video/capture/impl: it writes to android.util.Log.
 */
package com.netease.vcloud.video;

import android.util.Log;

public class AbstractLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
