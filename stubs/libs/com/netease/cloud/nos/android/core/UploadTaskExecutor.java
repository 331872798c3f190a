/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls; it uploads over HTTP to the NOS upload host it is given:
 * the handle of a started upload.
 */
package com.netease.cloud.nos.android.core;

public class UploadTaskExecutor {
    volatile boolean canceled;
    Thread thread;

    public void cancel() {
        canceled = true;
    }

    /** Waits for the upload to end. */
    public void join() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
