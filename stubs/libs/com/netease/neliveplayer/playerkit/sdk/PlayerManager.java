/*
 * Stand-in of the NetEase NELivePlayer SDK (com.netease.neliveplayer, vendor, not served by any registry),
 * written from the app's calls. A player is not rebuilt here: this only lets the code run;
 * init() does nothing, getSDKInfo() names this stand-in.
 */
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;
import android.provider.Settings;

import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.sdk.model.NESDKInfo;

public class PlayerManager {
    public static void init(Context context, SDKOptions sdkOptions) {
    }

    public static NESDKInfo getSDKInfo(Context context) {
        NESDKInfo info = new NESDKInfo();
        info.version = "stand-in";
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }
}
