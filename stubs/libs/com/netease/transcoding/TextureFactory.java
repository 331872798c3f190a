/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. GL is not rebuilt: no framebuffer is created and the ids stay 0.
 */
package com.netease.transcoding;

public class TextureFactory {

    public static void createFrameBuffer(int[] frameBufferIds, int[] textureIds, int width, int height) {
    }
}
