/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls. There is no NOS service here:
 * the handle of a started upload.
 */
package com.netease.cloud.nos.android.core;

public class UploadTaskExecutor {
    volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    /** Waits for the upload to end (it has already ended here). */
    public void join() {
    }
}
