/*
 * Stand-in of the NetEase live-stream video SDK's HealthyFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: it draws nothing.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;

public class HealthyFilter extends GPUImageFilter {
    public HealthyFilter(Context context) {
        super(null, null, context);
    }
}
