/*
 * Stand-in of the NetEase live-stream video SDK's OpenGlUtils (no registry serves that SDK), written from
 * the calls in advanced/NatureFilter and advanced/BrooklynFilter. No texture is loaded: -1 means none.
 */
package com.netease.vcloud.video.effect.vcloud.advanced.gpuimage;

import android.content.Context;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    public static int loadTexture(Context context, String assetPath) {
        return NO_TEXTURE;
    }
}
