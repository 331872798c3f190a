/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls; it uploads over HTTP to the NOS upload host it is given:
 * the listener of one upload.
 */
package com.netease.cloud.nos.android.core;

public interface Callback {
    void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext);

    void onProcess(Object fileParam, long current, long total);

    void onSuccess(CallRet ret);

    void onFailure(CallRet ret);

    void onCanceled(CallRet ret);
}
