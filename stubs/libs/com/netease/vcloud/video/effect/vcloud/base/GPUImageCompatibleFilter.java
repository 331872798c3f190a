/*
 * Stand-in of the NetEase live-stream video SDK's GPUImageCompatibleFilter (no registry serves that SDK),
 * written from the calls in vcloud/VCloudVideoEffect: it wraps a GPUImageFilter as a BaseFilter.
 */
package com.netease.vcloud.video.effect.vcloud.base;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;

public class GPUImageCompatibleFilter extends BaseFilter {
    private final GPUImageFilter filter;

    public GPUImageCompatibleFilter(GPUImageFilter filter) {
        this.filter = filter;
    }
}
