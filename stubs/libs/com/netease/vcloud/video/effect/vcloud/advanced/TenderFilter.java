/*
 * Stand-in of the NetEase live-stream video SDK's TenderFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: it draws nothing.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;

public class TenderFilter extends GPUImageFilter {
    public TenderFilter(Context context) {
        super(null, null, context);
    }
}
