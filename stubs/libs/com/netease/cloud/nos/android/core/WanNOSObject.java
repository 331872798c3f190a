/*
 * Stand-in of the NetEase NOS upload SDK (com.netease.cloud.nos.android, vendor, not served by any registry),
 * written from the app's calls; it uploads over HTTP to the NOS upload host it is given:
 * where an upload goes (bucket, object name, upload token, content type).
 */
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    public String nosBucketName;
    public String nosObjectName;
    public String uploadToken;
    public String contentType;
}
