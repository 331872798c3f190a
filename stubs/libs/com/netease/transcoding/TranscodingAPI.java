/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The SDK entry point with its request types (plain holders of the values read).
 */
package com.netease.transcoding;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

public abstract class TranscodingAPI {

    public abstract boolean init(Context context, String licensePath);

    public abstract void unInit();

    public abstract int VODProcess(TranscodePara transcodingPara) throws IOException;

    public abstract void stopVODProcess();

    public abstract int videoReverse(VideoReversePara reversePara);

    public abstract int snapShot(SnapshotPara snapshotPara) throws IOException;

    public abstract MediaMetadata.MetaData getMediaInfo(String filePath) throws IOException;

    public static class TranscodePara {
        private TranSource source;
        private TranOut out;
        private TranMixAudio mixAudio;
        private TranSpeedRate changeSpeed;
        private TranCrop crop;
        private TranScale scale;
        private TranTimeCut timeCut;
        private TranFilter filter;
        private TranWaterMark[] waterMarks;
        private TranDynamicWater dynamicWater;

        public TranSource getSource() { return source; }
        public TranOut getOut() { return out; }
        public TranMixAudio getMixAudio() { return mixAudio; }
        public TranSpeedRate getChangeSpeed() { return changeSpeed; }
        public TranCrop getCrop() { return crop; }
        public TranScale getScale() { return scale; }
        public TranTimeCut getTimeCut() { return timeCut; }
        public TranFilter getFilter() { return filter; }
        public TranWaterMark[] getWaterMarks() { return waterMarks; }
        public TranDynamicWater getDynamicWater() { return dynamicWater; }
    }

    /** Source files; durations in ms. */
    public static class TranSource {
        private String[] filePaths;
        private float[] changeSpeedRates;
        private int videoFadeDuration;
        private float audioVolume = 1f;
        private int mergeWidth;
        private int mergeHeight;

        public String[] getFilePaths() { return filePaths; }
        public float[] getChangeSpeedRates() { return changeSpeedRates; }
        public int getVideoFadeDuration() { return videoFadeDuration; }
        public void setVideoFadeDuration(int videoFadeDuration) { this.videoFadeDuration = videoFadeDuration; }
        public float getAudioVolume() { return audioVolume; }
        public void setAudioVolume(float audioVolume) { this.audioVolume = audioVolume; }
        public int getMergeWidth() { return mergeWidth; }
        public void setMergeWidth(int mergeWidth) { this.mergeWidth = mergeWidth; }
        public int getMergeHeight() { return mergeHeight; }
        public void setMergeHeight(int mergeHeight) { this.mergeHeight = mergeHeight; }
    }

    public static class TranOut {
        private String filePath;
        private TranscodingNative.NativeCallBack callBack;

        public String getFilePath() { return filePath; }
        public TranscodingNative.NativeCallBack getCallBack() { return callBack; }
        public void setCallBack(TranscodingNative.NativeCallBack callBack) { this.callBack = callBack; }
    }

    public static class TranMixAudio {
        private String filePath;
        private float mixVolume = 1f;
        private int fadeDuration;

        public String getFilePath() { return filePath; }
        public float getMixVolume() { return mixVolume; }
        public void setMixVolume(float mixVolume) { this.mixVolume = mixVolume; }
        public int getFadeDuration() { return fadeDuration; }
        public void setFadeDuration(int fadeDuration) { this.fadeDuration = fadeDuration; }
    }

    public static class TranSpeedRate {
        private float speedRate = 1f;

        public float getSpeedRate() { return speedRate; }
        public void setSpeedRate(float speedRate) { this.speedRate = speedRate; }
    }

    public static class TranCrop {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    /** width and height are filled in by the transcoder from the ratio. */
    public static class TranScale {
        private float ratio;
        public int width;
        public int height;

        public float getRatio() { return ratio; }
    }

    public static class TranTimeCut {
        private int start;
        private int duration;

        public int getStart() { return start; }
        public void setStart(int start) { this.start = start; }
        public int getDuration() { return duration; }
        public void setDuration(int duration) { this.duration = duration; }
    }

    public static class TranFilter {
        private float brightness;
        private float contrast = 1f;
        private float saturation = 1f;
        private float hue;
        private float sharpenness;

        public float getBrightness() { return brightness; }
        public float getContrast() { return contrast; }
        public float getSaturation() { return saturation; }
        public float getHue() { return hue; }
        public float getSharpenness() { return sharpenness; }
    }

    /** pixelBytes is filled in by the transcoder from the bitmap. */
    public static class TranWaterMark {
        private Bitmap bitmap;
        private int start;
        private int duration;
        public byte[] pixelBytes;

        public Bitmap getBitmap() { return bitmap; }
        public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
        public int getStart() { return start; }
        public int getDuration() { return duration; }
    }

    /** frameBytes is filled in by the transcoder from the bitmaps. */
    public static class TranDynamicWater {
        private Bitmap[] bitmapArray;
        private int start;
        private int duration;
        public List<byte[]> frameBytes;

        public Bitmap[] getBitmapArray() { return bitmapArray; }
        public int getStart() { return start; }
        public int getDuration() { return duration; }
    }

    public static class VideoReversePara {
        private String fileInPath;
        private String fileOutPath;
        private TranscodingNative.NativeCallBack callBack;

        public String getFileInPath() { return fileInPath; }
        public String getFileOutPath() { return fileOutPath; }
        public TranscodingNative.NativeCallBack getCallBack() { return callBack; }
    }

    public static class SnapshotPara {
        private String file;
        private int start;
        private int interval;
        private int duration;
        private int outWidth;
        private int outHeight;
        private boolean sdk_record;
        private TranscodingNative.NativeCallBack callBack;

        public String getFile() { return file; }
        public int getStart() { return start; }
        public int getInterval() { return interval; }
        public int getDuration() { return duration; }
        public int getOutWidth() { return outWidth; }
        public int getOutHeight() { return outHeight; }
        public boolean isSdk_record() { return sdk_record; }
        public TranscodingNative.NativeCallBack getCallBack() { return callBack; }
    }
}
