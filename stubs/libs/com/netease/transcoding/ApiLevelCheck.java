/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl.
 */
package com.netease.transcoding;

import android.os.Build;

public class ApiLevelCheck {

    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
