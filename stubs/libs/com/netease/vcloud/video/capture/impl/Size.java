/*
 * Stand-in of the NetEase live-stream video SDK's Size (no registry serves that SDK), written from the
 * calls in Camera1Helper and Camera1Capturer.
 */
package com.netease.vcloud.video.capture.impl;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
