/*
 * Stand-in of the NetEase live-stream video SDK's capture format (no registry serves that SDK), written
 * from the calls in impl/Camera1Capturer and impl/Camera1Helper. Frames are NV21, as Camera1 delivers them.
 */
package com.netease.vcloud.video.capture;

import android.graphics.ImageFormat;

public class CaptureConfig {

    /** Frame rate range as Camera.Parameters gives it, multiplied by 1000. */
    public static class FrameRateRange {
        public int min;
        public int max;

        public FrameRateRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof FrameRateRange)) {
                return false;
            }
            FrameRateRange range = (FrameRateRange) other;
            return min == range.min && max == range.max;
        }

        @Override
        public int hashCode() {
            return 65537 * min + 1 + max;
        }

        @Override
        public String toString() {
            return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
        }
    }

    public final int width;
    public final int height;
    public final FrameRateRange framerate;

    public CaptureConfig(int width, int height, FrameRateRange framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    public CaptureConfig(int width, int height, int minFramerate, int maxFramerate) {
        this(width, height, new FrameRateRange(minFramerate, maxFramerate));
    }

    public int imageFormat() {
        return ImageFormat.NV21;
    }

    /** Bytes of one preview frame. */
    public int frameSize() {
        return width * height * ImageFormat.getBitsPerPixel(imageFormat()) / 8;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CaptureConfig)) {
            return false;
        }
        CaptureConfig config = (CaptureConfig) other;
        return width == config.width && height == config.height && framerate.equals(config.framerate);
    }

    @Override
    public int hashCode() {
        return (width * 65497 + height) * 251 + 1 + framerate.hashCode();
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + framerate;
    }
}
