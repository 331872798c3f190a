/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The queue of GL textures that decoded frames are drawn into.
 */
package com.netease.transcoding;

import java.util.LinkedList;
import java.util.List;

public class FrameQueue {

    public static class TextureSlot {
        public int frameBufferId;
        public int textureId;
        public float[] transformMatrix;
    }

    public List<TextureSlot> slots = new LinkedList<TextureSlot>();
    public int textureWidth;
    public int textureHeight;

    public void reset() {
        slots.clear();
    }

    /** The next free slot, or null when none is left. */
    public TextureSlot poll() {
        return slots.isEmpty() ? null : slots.remove(0);
    }
}
