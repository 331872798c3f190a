/*
 * Stand-in of the NetEase live-stream video SDK's ImageAdjustFilter (no registry serves that SDK),
 * written from the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: the adjustments
 * are ignored and its filter draws nothing.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

import com.netease.vcloud.video.effect.vcloud.base.BaseFilter;

public class ImageAdjustFilter {
    private final BaseFilter filter = new BaseFilter();

    public ImageAdjustFilter(Context context) {
    }

    public BaseFilter getFilter() {
        return filter;
    }

    public void setBrightness(float brightness) {
    }

    public void setContrast(float contrast) {
    }

    public void setSaturation(float saturation) {
    }

    public void setHue(float hue) {
    }

    public void setSharpness(float sharpness) {
    }
}
