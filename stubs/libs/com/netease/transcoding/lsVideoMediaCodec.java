/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The hardware encoder is not rebuilt: it opens no renderer or stream.
 */
package com.netease.transcoding;

import android.content.Context;

import com.netease.transcoding.TranscodingAPI.TranDynamicWater;
import com.netease.transcoding.TranscodingAPI.TranWaterMark;

import java.io.OutputStream;

public class lsVideoMediaCodec {
    public EglRenderer renderer;
    public OutputStream outputStream;
    public OutputStream extraOutputStream;

    public void init(Context context, int width, int height, boolean useFilter) {
    }

    public void setFilterParams(float brightness, float contrast, float saturation, float hue, float sharpness) {
    }

    public void setWaterMarks(TranWaterMark[] waterMarks) {
    }

    public void setDynamicWater(TranDynamicWater dynamicWater) {
    }
}
