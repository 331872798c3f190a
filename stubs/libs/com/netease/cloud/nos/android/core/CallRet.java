/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls; it uploads over HTTP to the NOS upload host it is given:
 * the outcome of an upload (HTTP code, answer text, the exception of a failure).
 */
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final int httpCode;
    private final String response;
    private final Exception exception;

    public CallRet(int httpCode, String response, Exception exception) {
        this.httpCode = httpCode;
        this.response = response;
        this.exception = exception;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}
