/*
 * Stand-in of the NetEase live-stream video SDK's CoreFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: textures pass through unchanged
 * and no RGBA output is produced (null).
 */
package com.netease.vcloud.video.effect.vcloud.core;

import android.graphics.Bitmap;
import android.opengl.EGLContext;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.vcloud.base.BaseFilter;

public class CoreFilter {

    public CoreFilter(EGLContext sharedContext) {
    }

    public void setVideoFilter(BaseFilter filter) {
    }

    public byte[] filter(VideoEffect.DataFormat format, byte[] buf, int width, int height) {
        return null;
    }

    public byte[] filter(int textureId, int width, int height) {
        return null;
    }

    public int filterTexture(int textureId, int width, int height) {
        return textureId;
    }

    public int filterBitmapToTexture(Bitmap bitmap, int width, int height) {
        return 0;
    }

    public byte[] filterBitmapToRGBA(Bitmap bitmap, int width, int height) {
        return null;
    }

    public void cameraSwitchDown() {
    }

    public void destroy() {
    }
}
