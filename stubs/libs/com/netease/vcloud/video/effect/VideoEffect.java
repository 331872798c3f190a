/*
 * Stand-in of the NetEase live-stream video SDK's VideoEffect (no registry serves that SDK), written
 * from what vcloud/VCloudVideoEffect overrides and uses.
 */
package com.netease.vcloud.video.effect;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class VideoEffect {

    public enum FilterType {
        none, healthy, nature, brooklyn, calm, clean, fairytale, pixar, tender, whiten
    }

    /** Layout of a raw frame handed to filterBufferToRGBA. */
    public enum DataFormat {
        NV21, YUV420
    }

    public abstract boolean filterInit(Context context);

    public abstract boolean filterInitWithoutGLContext(Context context);

    public abstract void filterUnInit();

    public abstract void setFilterType(FilterType type);

    public abstract void setFilterLevel(float level);

    public abstract void setBeautyLevel(int level);

    public abstract void setBrightness(float brightness);

    public abstract void setContrast(float contrast);

    public abstract void setSaturation(float saturation);

    public abstract void setHue(float hue);

    public abstract void setSharpen(float sharpen);

    public abstract byte[] filterBufferToRGBA(DataFormat format, byte[] buf, int width, int height);

    public abstract byte[] filterTextureToRGBA(int textureId, int width, int height);

    public abstract void cameraSwitchDown();

    public abstract int filterTexture(int textureId, int width, int height);

    public abstract int filterBitmapToTexture(Bitmap bitmap, int width, int height);

    public abstract byte[] filterBitmapToRGBA(Bitmap bitmap, int width, int height);
}
