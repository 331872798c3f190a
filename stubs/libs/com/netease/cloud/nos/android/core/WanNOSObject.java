/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls. There is no NOS service here:
 * where an upload goes (bucket, object name, upload token, content type).
 */
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    public String nosBucketName;
    public String nosObjectName;
    public String uploadToken;
    public String contentType;
}
