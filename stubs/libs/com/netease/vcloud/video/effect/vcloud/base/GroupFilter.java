/*
 * Stand-in of the NetEase live-stream video SDK's GroupFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect: it holds a chain of filters.
 */
package com.netease.vcloud.video.effect.vcloud.base;

import java.util.List;

public class GroupFilter extends BaseFilter {
    private final List<BaseFilter> filters;

    public GroupFilter(List<BaseFilter> filters) {
        this.filters = filters;
    }
}
