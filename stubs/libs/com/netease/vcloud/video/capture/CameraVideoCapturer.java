/*
 * Stand-in of the NetEase live-stream video SDK's camera capturer interface (no registry serves that
 * SDK), written from what impl/Camera1Capturer implements and calls.
 */
package com.netease.vcloud.video.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(int cameraId);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** Handed to the area-focus helper; the stand-in's helper reports nothing to it. */
    interface AreaFocusCallback {
    }

    void initialize(Context applicationContext, CapturerObserver capturerObserver, SurfaceView previewDisplay);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void switchCamera(CameraSwitchHandler handler);

    void dispose();

    SurfaceTexture getCameraTexture();

    void onConfigurationChanged();

    void setCallbackBufferNum(int num);

    void setSupportedSizeRatio(boolean ratio);

    void setFocus();

    void setAutoFocus(boolean needed);

    void setFocusArea(float x, float y, int type);

    void setFocusAreaCallback(AreaFocusCallback callback);

    void setZoom(int zoom);

    int getCurrentZoom();

    int getMaxZoom();

    int setFlash(boolean isOpen);

    int getExposureCompensation();

    void setExposureCompensation(int compensation);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();
}
