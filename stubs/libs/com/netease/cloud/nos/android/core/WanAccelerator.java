/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls. There is no NOS service here:
 * putFileByHttp starts an upload that ends, on the main thread, in onFailure with a CallRet whose exception
 * says that no NOS service is available (onCanceled when the executor was cancelled before).
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class WanAccelerator {
    public static UploadTaskExecutor putFileByHttp(Context context, File file, Object fileParam, String uploadContext,
                                                   WanNOSObject object, final Callback callback) {
        final UploadTaskExecutor executor = new UploadTaskExecutor();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (executor.canceled) {
                    callback.onCanceled(new CallRet(0, null, new IOException("Canceled")));
                } else {
                    callback.onFailure(new CallRet(0, null, new IOException("no NOS upload service is available here")));
                }
            }
        });
        return executor;
    }
}
