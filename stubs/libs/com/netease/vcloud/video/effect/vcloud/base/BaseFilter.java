/*
 * Stand-in of the NetEase live-stream video SDK's BaseFilter (no registry serves that SDK), written from
 * the calls in vcloud/VCloudVideoEffect. GL rendering is not rebuilt: a filter here only has a type.
 */
package com.netease.vcloud.video.effect.vcloud.base;

public class BaseFilter {
}
