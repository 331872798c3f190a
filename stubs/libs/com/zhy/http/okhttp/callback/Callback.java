/*
 * Stand-in of okhttputils (com.zhy.http.okhttp, not served by any registry), written from the app's calls:
 * the callback of a request; onError/onResponse/inProgress are called on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Turns the (2xx) answer into the result; runs on OkHttp's worker thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
