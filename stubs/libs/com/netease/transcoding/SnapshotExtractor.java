/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The frame extractor is not rebuilt: extract produces nothing (false).
 */
package com.netease.transcoding;

public class SnapshotExtractor {

    public static boolean extract(String file, int start, int interval, int duration, int outWidth, int outHeight,
                                  boolean sdkRecord, TranscodingNative.NativeCallBack callBack) {
        return false;
    }
}
