/*
 * Sends video uploads through the VOD service and the NOS SDK. An upload needs a bucket, object
 * name and token from fileUploadInit. The caller passes any context saved by getUploadContext to
 * putFileByHttp and keeps each new context from onUploadContextCreate through setUploadContext.
 * videoQuery later maps object names to video ids. Both JSON calls go through post, which reads
 * the current Config for its headers and AcceleratorConfig for its timeouts, so setConfig and
 * setAcceConfig affect the next request.
 */
package com.zalmebex.ndrcsharebook.vcloudnosupload;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Video upload to the VOD service: fileUploadInit asks the service for a NOS bucket, object name
 * and upload token; putFileByHttp sends the file with the NOS SDK; videoQuery asks for the video
 * ids of uploaded objects. The service answers JSON {"code":200,"msg":..,"ret":{..}}. The upload
 * context of each file is kept in preferences, so a broken upload resumes.
 */
public class NOSUpload {
    /** The VOD upload service (reached through the HTTP proxy settings, like every other endpoint of the app). */
    static final String VOD_SERVER = "http://vcloud.example:8081/app/vod";
    /**
     * Content type of every request body built in post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static NOSUpload instance;

    private final Context context;
    /**
     * One entry per file, keyed by absolute path, so the same file on a later run finds its resume
     * context.
     */
    private final SharedPreferences contexts;
    private Config config = new Config();
    private AcceleratorConfig acceConfig = new AcceleratorConfig();

    /** The account the uploads belong to. */
    public static class Config {
        public String appKey;
        public String accid;
        public String token;
    }

    /** Handle of a running upload. */
    public static class UploadExecutor {
        private final UploadTaskExecutor executor;

        UploadExecutor(UploadTaskExecutor executor) {
            this.executor = executor;
        }

        public void cancel() {
            executor.cancel();
        }

        public void join() {
            executor.join();
        }
    }

    private NOSUpload(Context context) {
        // The application context outlives any Activity that passes itself in, so the shared
        // instance holds no screen.
        this.context = context.getApplicationContext();
        this.contexts = this.context.getSharedPreferences("nos_upload_context", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call and returned on every later one; a later context argument is
     * ignored. Synchronized so two threads cannot each create an instance.
     */
    public static synchronized NOSUpload getInstace(Context context) {
        if (instance == null) {
            instance = new NOSUpload(context);
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setAcceConfig(AcceleratorConfig acceConfig) {
        this.acceConfig = acceConfig;
    }

    /** Negative numbers and null texts are left out of the request. */
    public void fileUploadInit(String originFileName, String userFileName, long typeId, long presetId,
                               String uploadCallbackUrl, String callbackUrl, long watermarkId,
                               String description, final NOSUploadHandler.UploadInitCallback callback) {
        // Example: typeId -1 and description null give a body with neither key, because putOpt
        // skips null values and the checks below skip negative ids.
        JSONObject body = new JSONObject();
        try {
            body.put("originFileName", originFileName);
            body.putOpt("userFileName", userFileName);
            if (typeId >= 0) body.put("typeId", typeId);
            if (presetId >= 0) body.put("presetId", presetId);
            body.putOpt("uploadCallbackUrl", uploadCallbackUrl);
            body.putOpt("callbackUrl", callbackUrl);
            if (watermarkId >= 0) body.put("watermarkId", watermarkId);
            body.putOpt("description", description);
        } catch (JSONException e) {
            // A body that cannot be built is reported as code -1, and no request is sent.
            callback.onFail(-1, e.getMessage());
            return;
        }
        post("/upload/init", body, new Answer() {
            @Override
            void onRet(JSONObject ret) throws JSONException {
                // A code-200 answer missing any of the three keys throws here; post catches that
                // and reports the HTTP status with a bad answer message.
                callback.onSuccess(ret.getString("xNosToken"), ret.getString("bucket"), ret.getString("object"));
            }

            @Override
            void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void videoQuery(List<String> objects, final NOSUploadHandler.VideoQueryCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The object names go out as one JSON array under objectNames.
            body.put("objectNames", new JSONArray(objects));
        } catch (JSONException e) {
            callback.onFail(-1, e.getMessage());
            return;
        }
        post("/video/query", body, new Answer() {
            @Override
            void onRet(JSONObject ret) throws JSONException {
                // A missing list key throws and ends in onFail through post.
                JSONArray array = ret.getJSONArray("list");
                List<NOSUploadHandler.VideoQueryCallback.QueryResItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    NOSUploadHandler.VideoQueryCallback.QueryResItem item = new NOSUploadHandler.VideoQueryCallback.QueryResItem();
                    // The opt reads keep a malformed entry instead of failing the whole list: a
                    // missing objectName gives an empty string and a missing vid gives 0.
                    item.objectName = o.optString("objectName");
                    item.vid = o.optLong("vid");
                    list.add(item);
                }
                callback.onSuccess(list);
            }

            @Override
            void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public String getUploadContext(File file) {
        // A null file gives null, the same as a file with no saved context.
        return file == null ? null : contexts.getString(file.getAbsolutePath(), null);
    }

    public void setUploadContext(File file, String uploadContext) {
        // apply writes in the background; a null file is ignored.
        if (file != null) contexts.edit().putString(file.getAbsolutePath(), uploadContext).apply();
    }

    public UploadExecutor putFileByHttp(File file, String uploadContext, String bucket, String object,
                                        String nosToken, final NOSUploadHandler.UploadCallback callback) {
        WanNOSObject nosObject = new WanNOSObject();
        nosObject.nosBucketName = bucket;
        nosObject.nosObjectName = object;
        nosObject.uploadToken = nosToken;
        // Guessed from the file name's extension; an unknown extension leaves the content type
        // null.
        nosObject.contentType = file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
        // The file goes in both as the data and as the SDK's file parameter, which each callback
        // gets back as fileParam and the wrappers below drop.
        UploadTaskExecutor executor = WanAccelerator.putFileByHttp(context, file, file, uploadContext, nosObject,
                new Callback() {
                    @Override
                    public void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext) {
                        // newUploadContext is the value setUploadContext stores, so a later
                        // putFileByHttp for the same file can resume.
                        callback.onUploadContextCreate(oldUploadContext, newUploadContext);
                    }

                    @Override
                    public void onProcess(Object fileParam, long current, long total) {
                        callback.onProcess(current, total);
                    }

                    @Override
                    public void onSuccess(CallRet ret) {
                        callback.onSuccess(ret);
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        callback.onFailure(ret);
                    }

                    @Override
                    public void onCanceled(CallRet ret) {
                        callback.onCanceled(ret);
                    }
                });
        // Null when the SDK starts no task; otherwise a handle whose cancel and join go to the SDK
        // executor.
        return executor == null ? null : new UploadExecutor(executor);
    }

    /**
     * Lets fileUploadInit and videoQuery share post: onRet gets the ret object of a code-200
     * answer and may throw, turning a malformed ret into a failure.
     */
    private abstract static class Answer {
        abstract void onRet(JSONObject ret) throws JSONException;

        abstract void onFail(int code, String msg);
    }

    /** Posts body with the account headers; the answer arrives on OkHttp's thread. */
    private void post(String path, JSONObject body, final Answer answer) {
        // A new client is built for each call, so timeouts set through setAcceConfig apply from
        // the next request on.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(acceConfig.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(acceConfig.getSoTimeout(), TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(VOD_SERVER + path)
                .header("AppKey", String.valueOf(config.appKey))
                .header("Accid", String.valueOf(config.accid))
                .header("Token", String.valueOf(config.token))
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts have no HTTP status, so they are reported as -1; a
                // null message becomes the text null.
                answer.onFail(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(text);
                    // The code in the body wins over the HTTP status, which fills in only when the
                    // body has no code. Example: HTTP 500 with a body holding only msg busy gives
                    // onFail(500, busy), and HTTP 200 with code 403 gives onFail(403, msg).
                    int code = json.optInt("code", response.code());
                    if (code == 200) {
                        answer.onRet(json.getJSONObject("ret"));
                    } else {
                        answer.onFail(code, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object, when code 200 comes without a
                    // ret object, or when onRet cannot read a key it needs.
                    answer.onFail(response.code(), "bad answer: " + e.getMessage());
                }
            }
        });
    }
}
