/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The licence check is not rebuilt and always refuses.
 */
package com.netease.transcoding;

import android.content.Context;

public class SdkVerifier {

    public static class Holder {
        public static final SdkVerifier INSTANCE = new SdkVerifier();
    }

    public volatile boolean verified;

    public void setContext(Context context) {
    }

    public boolean verify(String licensePath) {
        verified = false;
        return false;
    }
}
