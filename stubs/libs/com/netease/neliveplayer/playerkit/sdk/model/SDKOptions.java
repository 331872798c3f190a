/*
 * Stand-in of the NetEase NELivePlayer SDK (com.netease.neliveplayer, vendor, not served by any registry),
 * written from the app's calls. A player is not rebuilt here: this only lets the code run;
 * the options the SDK is started with.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

public class SDKOptions {
    public NEPlayerConfig privateConfig;
}
