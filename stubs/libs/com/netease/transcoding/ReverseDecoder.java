/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The hardware decoder and GL renderer are not rebuilt: init fails (false).
 */
package com.netease.transcoding;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.List;

public class ReverseDecoder {

    public class ReverseFrame {
        public int textureId;
        public float[] transformMatrix;
        public long timestampUs;
    }

    public MediaExtractor extractor;
    public MediaCodec decoder;
    public MediaFormat videoFormat;
    public EglRenderer renderer;
    public FrameQueue frameQueue;
    public TranscodingNative.NativeCallBack callBack;
    public List<Long> framePtsList;
    public List<Long> seekPtsList;
    public List<Integer> decodeTaskSizes;
    public boolean inputEOF;
    public boolean outputEOF;
    public boolean frameDecoded;

    public boolean init(String inPath, String outPath, TranscodingNative.NativeCallBack callBack) {
        this.callBack = callBack;
        return false;
    }

    public void release() {
    }
}
