/*
 * Stand-in of the NetEase live-stream video SDK's WhitenFilter (no registry serves that SDK), written
 * from the calls in vcloud/VCloudVideoEffect. The GL renderer is not rebuilt: it draws nothing.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import com.netease.vcloud.video.effect.vcloud.base.BaseFilter;

public class WhitenFilter extends BaseFilter {
}
