/*
 * Stand-in of the NetEase live-stream video SDK's capture observer (no registry serves that SDK),
 * written from the calls in impl/Camera1Capturer.
 */
package com.netease.vcloud.video.capture;

import android.graphics.SurfaceTexture;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onByteBufferFrameCaptured(int textureId, byte[] data, CaptureConfig config, int cameraOrientation,
                                   int displayOrientation, boolean frontFacing, long timestampMs);

    void onTextureFrameCaptured(int textureId, SurfaceTexture surfaceTexture, int width, int height,
                                int cameraOrientation, int displayOrientation, boolean frontFacing, long timestampMs);
}
