/*
 * Stand-in of the NetEase NELivePlayer SDK (com.netease.neliveplayer, vendor, not served by any registry),
 * written from the app's calls. A player is not rebuilt here: this only lets the code run;
 * the player's private configuration.
 */
package com.netease.neliveplayer.proxy.config;

public class NEPlayerConfig {
}
