/*
 * Stand-in of the NetEase live-stream video SDK's PixarFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: it draws nothing.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;

public class PixarFilter extends GPUImageFilter {
    public PixarFilter(Context context) {
        super(null, null, context);
    }
}
