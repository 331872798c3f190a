/*
 * Stand-in of the NetEase live-stream video SDK's touch-to-focus helper (no registry serves that SDK),
 * written from the calls in Camera1Capturer. Camera device code is not rebuilt: focusAt does nothing.
 */
package com.netease.vcloud.video.capture.impl;

import android.content.Context;
import android.hardware.Camera;

import com.netease.vcloud.video.capture.CameraVideoCapturer.AreaFocusCallback;

public class AreaFocus {

    public AreaFocus(Context context) {
    }

    public void setCamera(Camera camera) {
    }

    public void setFocusCallback(AreaFocusCallback callback) {
    }

    public void focusAt(float x, float y, int type) {
    }

    public void destory() {
    }
}
