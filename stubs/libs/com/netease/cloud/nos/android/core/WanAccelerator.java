/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls; it uploads over HTTP to the NOS upload host it is given:
 * putFileByHttp asks the NOS LBS (LBS_URL, reached through the http.proxyHost settings like the app's endpoints) for
 * the upload host of the bucket, then POSTs the whole file in one piece to <host>/<bucket>/<object> with the upload
 * token in x-nos-token, on its own thread. It ends, on the main thread, in onSuccess with the host's answer,
 * onFailure (HTTP code, answer, exception) or onCanceled when the executor was cancelled first.
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WanAccelerator {
    static final String LBS_URL = "http://nos-lbs.example/lbs";

    public static UploadTaskExecutor putFileByHttp(Context context, final File file, final Object fileParam, String uploadContext,
                                                   final WanNOSObject object, final Callback callback) {
        final UploadTaskExecutor executor = new UploadTaskExecutor();
        final Handler main = new Handler(Looper.getMainLooper());
        executor.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CallRet ret;
                try {
                    String bucket = URLEncoder.encode(object.nosBucketName, "UTF-8");
                    HttpURLConnection lbs = (HttpURLConnection) new URL(LBS_URL + "?version=1.0&bucketname=" + bucket).openConnection();
                    String host = new JSONObject(read(lbs)).getJSONArray("upload").getString(0);
                    HttpURLConnection put = (HttpURLConnection) new URL(host + "/" + bucket + "/"
                            + URLEncoder.encode(object.nosObjectName, "UTF-8") + "?offset=0&complete=true&version=1.0").openConnection();
                    put.setRequestMethod("POST");
                    put.setDoOutput(true);
                    put.setRequestProperty("x-nos-token", object.uploadToken);
                    put.setRequestProperty("Content-Type", object.contentType == null ? "application/octet-stream" : object.contentType);
                    try (InputStream in = new FileInputStream(file); OutputStream out = put.getOutputStream()) {
                        copy(in, out);
                    }
                    int code = put.getResponseCode();
                    String text = read(put);
                    ret = new CallRet(code, text, code == 200 ? null : new IOException("HTTP " + code));
                } catch (Exception e) {
                    ret = new CallRet(0, null, e);
                }
                final CallRet end = ret;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executor.canceled) {
                            callback.onCanceled(new CallRet(0, null, new IOException("Canceled")));
                        } else if (end.getException() == null) {
                            callback.onProcess(fileParam, file.length(), file.length());
                            callback.onSuccess(end);
                        } else {
                            callback.onFailure(end);
                        }
                    }
                });
            }
        }, "NOS upload");
        executor.thread.start();
        return executor;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
