package com.zalmebex.ndrcsharebook.vcloudnosupload;

import com.netease.cloud.nos.android.core.CallRet;

import java.util.List;

/**
 * The callbacks of NOSUpload.
 */
public class NOSUploadHandler {

    /** Answer of fileUploadInit: where the file goes and the token that allows it. */
    public interface UploadInitCallback {
        void onSuccess(String nosToken, String bucket, String object);

        void onFail(int code, String msg);
    }

    /** Progress and end of putFileByHttp; the upload context lets a broken upload resume. */
    public interface UploadCallback {
        void onUploadContextCreate(String oldUploadContext, String newUploadContext);

        void onProcess(long uploaded, long total);

        void onSuccess(CallRet ret);

        void onFailure(CallRet ret);

        void onCanceled(CallRet ret);
    }

    /** Answer of videoQuery: the video id of each uploaded object. */
    public interface VideoQueryCallback {
        void onSuccess(List<QueryResItem> list);

        void onFail(int code, String msg);

        class QueryResItem {
            public String objectName;
            public long vid;

            @Override
            public String toString() {
                return "QueryResItem{objectName=" + objectName + ", vid=" + vid + "}";
            }
        }
    }
}
