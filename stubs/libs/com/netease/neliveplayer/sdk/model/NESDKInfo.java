/*
 * Stand-in of the NetEase NELivePlayer SDK (com.netease.neliveplayer, vendor, not served by any registry),
 * written from the app's calls. A player is not rebuilt here: this only lets the code run;
 * what the SDK tells about itself.
 */
package com.netease.neliveplayer.sdk.model;

public class NESDKInfo {
    public String version;
    public String deviceId;
}
