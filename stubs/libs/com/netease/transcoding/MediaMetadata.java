/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The native media parser is not rebuilt: parse finds nothing (null).
 */
package com.netease.transcoding;

public class MediaMetadata {

    /** Sizes in pixels, durations in ms, rotation in degrees. */
    public static class MetaData {
        public int width;
        public int height;
        public int duration;
        public int originDuration;
        public int rotation;
        public int fps;
        public boolean hasAudio;
        public boolean hasVideo;
    }

    public MetaData parse(String filePath) {
        return null;
    }
}
