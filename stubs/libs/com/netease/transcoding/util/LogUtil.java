/*
 * Stand-in of the NetEase short-video transcoding SDK's LogUtil (no registry serves it), written from the
 * calls in TranscodingImpl: it writes to android.util.Log and keeps no log file.
 */
package com.netease.transcoding.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    public enum LogLevel {
        INFO
    }

    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil instance() {
        return INSTANCE;
    }

    public void initLogFile(Context context, LogLevel level) {
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
