/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The GL renderer is not rebuilt: it draws and encodes nothing.
 */
package com.netease.transcoding;

public class EglRenderer {

    public static class TextureSource {
        public void update(boolean option1, boolean option2) {
        }
    }

    public static class TextureDrawer {
        public void drawFrame(int textureId, float[] transformMatrix) {
        }
    }

    public static class EncoderSurface {
        public void setPresentationTime(long timestampNs) {
        }

        public void swapBuffers() {
        }
    }

    public int width;
    public int height;
    public TextureSource textureSource = new TextureSource();
    public TextureDrawer textureDrawer = new TextureDrawer();
    public EncoderSurface encoderSurface = new EncoderSurface();

    public void unInit() {
    }
}
