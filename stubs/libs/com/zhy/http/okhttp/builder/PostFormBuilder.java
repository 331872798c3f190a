/*
 * Stand-in of okhttputils (com.zhy.http.okhttp, not served by any registry), written from the app's calls:
 * a form POST (application/x-www-form-urlencoded), multipart/form-data once files are added.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        if (file != null) files.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                String filename = (String) f[1];
                String mime = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
                MediaType type = MediaType.parse(mime != null ? mime : "application/octet-stream");
                multi.addFormDataPart((String) f[0], filename, RequestBody.create(type, (File) f[2]));
            }
            body = multi.build();
        }
        // The body is sent as built, so the callback's inProgress never sees upload progress. The
        // library instead wraps a POST body in a counting body that reports how much has been
        // written.
        return new Request.Builder().url(url).tag(tag).post(body).build();
    }
}
