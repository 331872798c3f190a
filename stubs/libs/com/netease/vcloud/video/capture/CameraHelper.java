/*
 * Stand-in of the NetEase live-stream video SDK's CameraHelper (no registry serves that SDK), written
 * from the calls in impl/Camera1Capturer: it picks the supported entry nearest to the request.
 */
package com.netease.vcloud.video.capture;

import com.netease.vcloud.video.capture.impl.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {

    /** The range whose max is nearest to {@code framerate} fps (ranges are in fps * 1000). */
    public static CaptureConfig.FrameRateRange getClosestSupportedFramerateRange(
            List<CaptureConfig.FrameRateRange> ranges, final int framerate) {
        return Collections.min(ranges, new Comparator<CaptureConfig.FrameRateRange>() {
            @Override
            public int compare(CaptureConfig.FrameRateRange a, CaptureConfig.FrameRateRange b) {
                return Integer.compare(Math.abs(a.max - framerate * 1000), Math.abs(b.max - framerate * 1000));
            }
        });
    }

    /** The size nearest to width x height. */
    public static Size getClosestSupportedSize(List<Size> sizes, final int width, final int height) {
        return Collections.min(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                return Integer.compare(distance(a, width, height), distance(b, width, height));
            }
        });
    }

    /** The size nearest in aspect ratio to width x height, then nearest in size. */
    public static Size getClosestSupportedSizeRatio(List<Size> sizes, final int width, final int height) {
        final float ratio = (float) width / height;
        return Collections.min(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                int byRatio = Float.compare(Math.abs((float) a.getWidth() / a.getHeight() - ratio),
                        Math.abs((float) b.getWidth() / b.getHeight() - ratio));
                return byRatio != 0 ? byRatio
                        : Integer.compare(distance(a, width, height), distance(b, width, height));
            }
        });
    }

    private static int distance(Size size, int width, int height) {
        return Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height);
    }
}
