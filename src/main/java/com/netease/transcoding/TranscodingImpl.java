/*
 * Turns a transcode request into ffmpeg-style command tokens and a filter_complex graph and hands
 * them to TranscodingNative. It also re-encodes a video with its frames drawn back to front,
 * decoding it in chunks into textures. VODProcess refills the shared StringBuilder fields with
 * option and filter tokens and zeroes the stage counters. It then calls doShortVideoProcess, which
 * clamps the optional edits, derives the output size, counts the video and audio stages and writes
 * the graph stage by stage. The counts must be known before any graph text is written, because
 * they decide which stage gets the final [v] or [aout] label. VODProcess and videoReverse each
 * keep a busy flag and return 7 while a run is active, and most calls return early until
 * SdkVerifier reports verified.
 */
package com.netease.transcoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;

import com.netease.transcoding.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one transcode's command pieces in fields, so an instance can run only one VODProcess at a
 * time; every run overwrites the builders at its start, and the native call reads them at its end.
 */
public final class TranscodingImpl extends TranscodingAPI
{
    private final String logTag = "TranscodingImpl";
    
    /**
     * Set for the whole of VODProcess and read by stopVODProcess, which may run on another thread;
     * volatile makes the write visible to that thread without extra locking.
     */
    private volatile boolean vodProcessing;
    /**
     * Output path of the running transcode, set just before the native call and cleared in
     * VODProcess's finally block, so stopVODProcess deletes a file only while a run is in
     * progress.
     */
    private String outFilePath;
    /**
     * Created only when a colour filter or a watermark of either kind is requested, initialized
     * with the final output size, and torn down and set to null after every run.
     */
    private lsVideoMediaCodec hwEncoder;
    /**
     * Stored by init and cleared by unInit; without it the encoder object is still created but its
     * init call is skipped.
     */
    private Context context;
    /**
     * Busy flag for videoReverse, cleared when the decoder fails to initialize and in the finally
     * block after decoding.
     */
    private boolean videoReversing;
    
    /**
     * Number of video stages after the per-file chains. The stage whose running index reaches
     * filterStageCount - 1 writes the bare [v] label; every earlier stage writes [vN] for the next
     * one to read.
     */
    private int filterStageCount;
    /**
     * Number of audio stages, counted the same way; the last one writes [aout] instead of [aN],
     * except the mix, which writes [aout] itself.
     */
    private int audioStageCount;
    /**
     * These builders hold command tokens such as -i, -f, -y, -filter_complex and -map. VODProcess
     * fills them for each run, and each one is passed to the native call as a separate string.
     */
    private StringBuilder inputArgs;
    private StringBuilder formatArgs;
    private StringBuilder overwriteArgs;
    private StringBuilder seekArgs;
    /**
     * Time-cut start in 00:MM:SS form; it stays empty when no cut is used.
     */
    private StringBuilder startTimeArgs;
    private StringBuilder durationArgs;
    /**
     * Time-cut length in whole seconds; it also stays empty without a cut.
     */
    private StringBuilder durationValue;
    private StringBuilder filterComplexArgs;
    private StringBuilder videoLabel;
    private StringBuilder audioLabel;
    private StringBuilder audioOutLabel;
    private StringBuilder codecArgs;
    private StringBuilder codecName;
    private StringBuilder pixelFormatArgs;
    private StringBuilder pixelFormat;
    private StringBuilder bitrateArgs;
    /**
     * Target video bitrate, written once per run by doShortVideoProcess.
     */
    private StringBuilder bitrateValue;
    private StringBuilder mapArgs;
    private StringBuilder overlayFilter;
    private StringBuilder cropFilter;
    private StringBuilder setptsFilter;
    private StringBuilder atempoFilter;
    /**
     * Filter name prefixes (scale=, crop=, pad=); the graph code appends sizes and offsets to
     * them.
     */
    private StringBuilder scaleFilterPrefix;
    private StringBuilder cropFilterPrefix;
    private StringBuilder padFilterPrefix;
    private StringBuilder loopAudioLabel;
    private StringBuilder outAudioLabel;
    /**
     * Pieces of the multi-file graph: the per-file video chains that end in [voutI], the concat
     * input lists, the mix-audio fade chain and the per-file atempo chains.
     */
    private StringBuilder videoFilterChain;
    private StringBuilder videoConcatChain;
    private StringBuilder audioFadeChain;
    private StringBuilder audioConcatChain;
    private StringBuilder audioTempoChain;
    /**
     * The video and audio halves of the graph. fullFilterGraph joins them and includes the video
     * half only when useFilter is set.
     */
    private StringBuilder videoFilterGraph;
    private StringBuilder audioFilterGraph;
    private StringBuilder fullFilterGraph;
    
    /**
     * Only allocates the builders. Their contents are written by VODProcess before each run,
     * because every graph step appends.
     */
    public TranscodingImpl()
    {
        vodProcessing = false;
        filterStageCount = 0;
        audioStageCount = 0;
        inputArgs = new StringBuilder();
        formatArgs = new StringBuilder();
        overwriteArgs = new StringBuilder();
        filterComplexArgs = new StringBuilder();
        videoLabel = new StringBuilder();
        audioLabel = new StringBuilder();
        audioOutLabel = new StringBuilder();
        mapArgs = new StringBuilder();
        overlayFilter = new StringBuilder();
        cropFilter = new StringBuilder();
        setptsFilter = new StringBuilder();
        atempoFilter = new StringBuilder();
        seekArgs = new StringBuilder();
        startTimeArgs = new StringBuilder();
        durationArgs = new StringBuilder();
        durationValue = new StringBuilder();
        scaleFilterPrefix = new StringBuilder();
        cropFilterPrefix = new StringBuilder();
        padFilterPrefix = new StringBuilder();
        videoFilterGraph = new StringBuilder();
        audioFilterGraph = new StringBuilder();
        fullFilterGraph = new StringBuilder();
        loopAudioLabel = new StringBuilder();
        outAudioLabel = new StringBuilder();
        videoFilterChain = new StringBuilder();
        audioFadeChain = new StringBuilder();
        audioTempoChain = new StringBuilder();
        videoConcatChain = new StringBuilder();
        audioConcatChain = new StringBuilder();
        codecArgs = new StringBuilder();
        codecName = new StringBuilder();
        pixelFormatArgs = new StringBuilder();
        pixelFormat = new StringBuilder();
        bitrateArgs = new StringBuilder();
        bitrateValue = new StringBuilder();
        videoReversing = false;
    }
    
    /**
     * Validates the request, builds the filter graph and runs the native transcode. It returns 0
     * on success, 8 when a source cannot be parsed and 9 when a source lacks video or audio. It
     * returns 10 when the mix audio cannot be parsed, and 11 when the output is below 176x144 or
     * the native call fails. It relies on VODProcess having reset the builders and stage counters,
     * and it changes the passed request objects in place when it clamps their values.
     */
    private int doShortVideoProcess(TranscodePara para) throws IOException
    {
        TranSource tranSource = para.getSource();
        boolean multiFile = tranSource.getFilePaths().length > 1;
        boolean singleFile = !multiFile;

        // A negative fade length becomes 0, which turns video fading off for all later checks.
        if (tranSource.getVideoFadeDuration() < 0) {
            tranSource.setVideoFadeDuration(0);
        }

        // A mix track needs a non-empty path, a mix volume above 0 and an audio stream in that
        // file; otherwise it is ignored. A path that fails to parse stops the whole run with 10.
        TranMixAudio tranMixAudio = para.getMixAudio();
        boolean audioMerge = false;
        if (tranMixAudio != null) {
            String mixFilePath = tranMixAudio.getFilePath();
            if (!TextUtils.isEmpty(mixFilePath)) {
                MediaMetadata metadata = new MediaMetadata();
                MediaMetadata.MetaData metaData = metadata.parse(mixFilePath);
                if (metaData == null) {
                    LogUtil.instance().e(logTag, "doShortVideoProcess tranMixAudio source file : " + mixFilePath + "  parse error");
                    return 10;
                }
                if (tranMixAudio.getMixVolume() > 0f && metaData.hasAudio) {
                    LogUtil.instance().i(logTag, "doShortVideoProcess useAudioMerge ");
                    audioMerge = true;
                }
            }
        }

        TranSpeedRate tranSpeedRate = para.getChangeSpeed();
        if (tranSpeedRate != null) {
            float speedRate = tranSpeedRate.getSpeedRate();
            // A global speed outside 0.5–2.0 falls back to 1 rather than failing. Without a
            // request a default TranSpeedRate is used, so tranSpeedRate is never null when the
            // setpts and atempo stages read it.
            if (speedRate < 0.5 || speedRate > 2.0) {
                LogUtil.instance().w(logTag, "speed rate: " + speedRate
                        + " < 0.5 or  > 2.0" + "   so cancel tranSpeedRate");
                tranSpeedRate.setSpeedRate(1f);
            }
        } else {
            tranSpeedRate = new TranSpeedRate();
        }

        List<MediaMetadata.MetaData> mMetadatasArray = new ArrayList<MediaMetadata.MetaData>();
        int fps;
        int duration;
        int outWidth;
        int outHeight;
        boolean has_audio;
        boolean needFade;
        // index of the next ffmpeg input; the mix audio inputs follow the video inputs
        int inputIndex;
        // A single source is input 0, so its graph begins with [0:v] and any mix-audio inputs
        // start at index 1.
        if (singleFile) {
            MediaMetadata metadata = new MediaMetadata();
            String metaFilePath = tranSource.getFilePaths()[0];
            MediaMetadata.MetaData metaData = metadata.parse(metaFilePath);
            if (metaData == null) {
                LogUtil.instance().e(logTag, "doShortVideoProcess single source file : " + metaFilePath + "  parse error");
                return 8;
            }
            LogUtil.instance().i(logTag, "parse source file: " + metaFilePath);
            LogUtil.instance().i(logTag, metaData.toString());
            if (!metaData.hasVideo || !metaData.hasAudio) {
                LogUtil.instance().e(logTag, "doShortVideoProcess single source file no video or audio " + metaFilePath);
                return 9;
            }
            outWidth = metaData.width;
            outHeight = metaData.height;
            // A source tagged 90 or 270 degrees swaps width and height, so a 1920x1080 file with
            // rotation 90 gives a 1080x1920 output.
            if (metaData.rotation == 90 || metaData.rotation == 270) {
                LogUtil.instance().w(logTag, "metaData.rotation == 90 || metaData.rotation == 270  so change width and height");
                outHeight = metaData.width;
                outWidth = metaData.height;
            }
            duration = metaData.duration;
            fps = metaData.fps;
            // The source's own audio gets a volume stage only when its volume is not negative and
            // no mix is requested; with a mix, the mix stage carries the source audio itself.
            has_audio = metaData.hasAudio && tranSource.getAudioVolume() >= 0f && !audioMerge;
            videoFilterGraph.append("[0:v]");
            // Fading applies only when the fade is shorter than the clip. For example, a 3000 ms
            // fade on a 2000 ms clip is dropped.
            needFade = tranSource.getVideoFadeDuration() > 0 && tranSource.getVideoFadeDuration() < duration;
            inputIndex = 1;
        } else {
            // With several sources, the output length is the sum of the speed-adjusted lengths and
            // the frame rate is the highest one among the files. Inputs are numbered from 0 in
            // file order, and any mix inputs follow them.
            fps = 0;
            duration = 0;
            MediaMetadata metadata;
            MediaMetadata.MetaData metaData;
            String metaFilePath;
            for (int i = 0; i < tranSource.getFilePaths().length; i++) {
                metadata = new MediaMetadata();
                metaFilePath = tranSource.getFilePaths()[i];
                metaData = metadata.parse(metaFilePath);
                if (metaData == null) {
                    LogUtil.instance().e(logTag, "doShortVideoProcess multiFile file : " + metaFilePath + "  parse error");
                    return 8;
                }
                LogUtil.instance().i(logTag, "parse multiFile " + i + " file: " + metaFilePath);
                LogUtil.instance().i(logTag, metaData.toString());
                if(!metaData.hasVideo || !metaData.hasAudio) {
                    LogUtil.instance().e(logTag, "doShortVideoProcess multiFile " + i + " no video or audio" + metaFilePath);
                    return 9;
                }
                // Only per-file rates in 0.5–2.0 change the counted length; for example, 10000 ms
                // at rate 2.0 counts as 5000 ms. A rate out of range only logs a warning here.
                if (tranSource.getChangeSpeedRates() != null) {
                    float speedRate = tranSource.getChangeSpeedRates()[i];
                    if (speedRate >= 0.5 && speedRate <= 2.0) {
                        metaData.duration = (int) ((1.0 * metaData.duration) / speedRate);
                        LogUtil.instance().w(logTag, "change speed rate " + speedRate +
                                " so reset duration: " + metaData.duration + " originDuration is: " + metaData.originDuration);
                    } else {
                        LogUtil.instance().w(logTag, "change speed rate " + i + " is error: " + speedRate);
                    }
                }
                duration += metaData.duration;
                // The highest frame rate wins, so mixing 25 and 30 fps files gives 30, which later
                // feeds the bitrate.
                if (metaData.fps > fps) {
                    fps = metaData.fps;
                }
                if (metaData.rotation == 90 || metaData.rotation == 270) {
                    LogUtil.instance().w(logTag, "metaData.rotation == 90 || metaData.rotation == 270  so change width and height");
                    int temp = metaData.width;
                    metaData.width = metaData.height;
                    metaData.height = temp;
                }
                mMetadatasArray.add(metaData);
            }
            // Without a valid merge size, the first file's size is used, after its rotation swap.
            if (tranSource.getMergeWidth() <= 0 || tranSource.getMergeHeight() <= 0) {
                tranSource.setMergeWidth(mMetadatasArray.get(0).width);
                tranSource.setMergeHeight(mMetadatasArray.get(0).height);
            }
            outWidth = tranSource.getMergeWidth();
            outHeight = tranSource.getMergeHeight();
            has_audio = tranSource.getAudioVolume() >= 0f && !audioMerge;
            inputIndex = 0;
            // The single-file fade stage is off here; fades for several files are written inside
            // each file's own chain.
            needFade = false;
        }

        TranCrop tranCrop = para.getCrop();
        boolean hasCrop = false;
        if (tranCrop != null) {
            if (tranCrop.getX() < 0) {
                tranCrop.setX(0);
            }
            if (tranCrop.getY() < 0) {
                tranCrop.setY(0);
            }
            // The crop must be strictly smaller than the frame in both dimensions and have a
            // positive size. An offset that pushes it past an edge is pulled back: a 640-wide crop
            // at x=800 in a 1280-wide frame moves to x=640. A crop as large as the frame is
            // cancelled with an error log, and the run continues.
            if (tranCrop.getWidth() < outWidth && tranCrop.getHeight() < outHeight) {
                if (tranCrop.getWidth() > 0 && tranCrop.getHeight() > 0) {
                    if (tranCrop.getWidth() + tranCrop.getX() > outWidth) {
                        tranCrop.setX(outWidth - tranCrop.getWidth());
                    }
                    if (tranCrop.getHeight() + tranCrop.getY() > outHeight) {
                        tranCrop.setY(outHeight - tranCrop.getHeight());
                    }
                    LogUtil.instance().i(logTag, "doShortVideoProcess useCrop  " + tranCrop.toString());
                    hasCrop = true;
                }
            } else {
                LogUtil.instance().e(logTag, "tranCrop width: " + tranCrop.getWidth() + " >= outWidth: " + outWidth +
                        " or tranCrop height: " + tranCrop.getHeight() + " >= outHeight: " + outHeight + "  so cancel tranCrop");
            }
        }

        TranScale tranScale = para.getScale();
        boolean useScale = false;
        if (tranScale != null) {
            float ratio = tranScale.getRatio();
            // A ratio strictly between 0 and 1 scales the cropped size if a crop applies, and the
            // output size otherwise. For example, a 640x480 crop at 0.5 gives 320x240; any other
            // ratio leaves the size unchanged.
            if (!(ratio <= 0f) && !(ratio >= 1f)) {
                int width = hasCrop ? tranCrop.getWidth() : outWidth;
                int height = hasCrop ? tranCrop.getHeight() : outHeight;
                tranScale.width = (int) (width * ratio);
                tranScale.height = (int) (height * ratio);
                LogUtil.instance().i(logTag, "tranScale ratio = " + tranScale.getRatio() + " so set width = " + tranScale.width + " height = " + tranScale.height);
                useScale = true;
            } else {
                LogUtil.instance().w(logTag, "tranScale ratio = " + tranScale.getRatio() + " so cancel tranScale");
            }
        }

        TranTimeCut tranTimeCut = para.getTimeCut();
        boolean useTimeCut = false;
        if (tranTimeCut != null) {
            // An out-of-range start or length is reset to 0, and a cut that runs past the end is
            // shortened. With 10000 ms in total, a start of 8000 and a length of 5000 become a
            // length of 2000. A length of 0 means no cut. With a cut, duration becomes the cut
            // length from here on.
            if (tranTimeCut.getStart() < 0 || tranTimeCut.getStart() > duration) {
                tranTimeCut.setStart(0);
            }
            if (tranTimeCut.getDuration() < 0 || tranTimeCut.getDuration() > duration) {
                tranTimeCut.setDuration(0);
            }
            if (tranTimeCut.getStart() + tranTimeCut.getDuration() > duration) {
                tranTimeCut.setDuration(duration - tranTimeCut.getStart());
            }
            if (tranTimeCut.getStart() >= 0 && tranTimeCut.getDuration() > 0) {
                duration = tranTimeCut.getDuration();
                LogUtil.instance().i(logTag, "doShortVideoProcess useTimeCut  " + tranTimeCut.toString());
                useTimeCut = true;
            }
        }

        TranFilter tranFilter = para.getFilter();
        boolean useFilter = false;
        // The colour filter counts as used only when some value differs from its neutral setting:
        // brightness 0, contrast 1, hue 0, saturation 1, sharpenness 0.
        if (tranFilter != null && (tranFilter.getBrightness() != 0 || tranFilter.getContrast() != 1
                || tranFilter.getHue() != 0 || tranFilter.getSaturation() != 1 || tranFilter.getSharpenness() != 0)) {
            LogUtil.instance().i(logTag, "doShortVideoProcess useFilter  " + tranFilter.toString());
            useFilter = true;
        }
        // Scale wins over crop for the final size, because the scaled size was already computed
        // from the cropped one.
        if (useScale) {
            outWidth = tranScale.width;
            outHeight = tranScale.height;
        } else if (hasCrop) {
            outWidth = tranCrop.getWidth();
            outHeight = tranCrop.getHeight();
        }
        LogUtil.instance().i(logTag, "finally outWidth = " + outWidth + " outHeight = " + outHeight);

        // Outputs smaller than 176x144, which is 25344 pixels, are refused with 11 before any
        // encoder or native work starts.
        int pixelCount = outWidth * outHeight;
        if(pixelCount < (176 * 144)) {
            LogUtil.instance().e(logTag, "outWidth * outHeight < 176*144 so cancel transcode");
            return 11;
        }

        TranWaterMark[] tranWaterMarks = para.getWaterMarks();
        boolean useWaterMark = false;
        if (tranWaterMarks != null && tranWaterMarks.length > 0) {
            // The loop stops at the first watermark that has no bitmap, a negative start or a
            // non-positive duration, and useWaterMark stays true only if an earlier watermark was
            // processed. A bitmap larger than the frame is scaled to half the output width,
            // keeping its aspect ratio. In a 720-wide output, 800x400 becomes 360x180. Its raw
            // pixels are then copied into pixelBytes.
            for (TranWaterMark tranWaterMark : tranWaterMarks) {
                Bitmap mBitmap = tranWaterMark.getBitmap();
                if (mBitmap == null || tranWaterMark.getStart() < 0 || tranWaterMark.getDuration() <= 0) {
                    LogUtil.instance().e(logTag, "WaterMark para error bitmap:" + mBitmap + " start: " +
                            tranWaterMark.getStart() + " duration: " + tranWaterMark.getDuration());
                    break;
                }
                if (mBitmap.getWidth() > outWidth || mBitmap.getHeight() > outHeight) {
                    LogUtil.instance().w(logTag, "WaterMark size is bigger than video size so scale WaterMark");
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, outWidth/2, outWidth/2*mBitmap.getHeight()/mBitmap.getWidth(), false);
                    tranWaterMark.setBitmap(mBitmap);
                }
                ByteBuffer buffer = ByteBuffer.allocate(mBitmap.getByteCount());
                mBitmap.copyPixelsToBuffer(buffer);
                tranWaterMark.pixelBytes = buffer.array();
                useWaterMark = true;
            }
        }

        TranDynamicWater tranDynamicWater = para.getDynamicWater();
        boolean useDynamicWater = false;
        if (tranDynamicWater != null && tranDynamicWater.getBitmapArray() != null && tranDynamicWater.getBitmapArray().length > 0
                && tranDynamicWater.getStart() >= 0 && tranDynamicWater.getDuration() > 0) {
            // Each frame bitmap is copied to frameBytes in array order. An oversized frame is
            // scaled to exactly outWidth/2 by outHeight/2 and written back into the array.
            tranDynamicWater.frameBytes = new ArrayList<byte[]>(tranDynamicWater.getBitmapArray().length);
            for (int j = 0; j < tranDynamicWater.getBitmapArray().length; j++) {
                Bitmap mBitmap = tranDynamicWater.getBitmapArray()[j];
                if (mBitmap.getWidth() > outWidth || mBitmap.getHeight() > outHeight) {
                    LogUtil.instance().w(logTag, "TranDynamicWater size is bigger than video size so scale TranDynamicWater");
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, outWidth/2, outHeight/2, false);
                    tranDynamicWater.getBitmapArray()[j] = mBitmap;
                    LogUtil.instance().w(logTag, "TranDynamicWater reset size width: " + mBitmap.getWidth() + " height: " + mBitmap.getHeight());
                }
                ByteBuffer buffer = ByteBuffer.allocate(mBitmap.getByteCount());
                mBitmap.copyPixelsToBuffer(buffer);
                tranDynamicWater.frameBytes.add(buffer.array());
            }
            useDynamicWater = true;
        }
        // The encoder object is created when a colour filter or watermark is requested, but it is
        // initialized only when init has supplied a Context.
        if ((useFilter || useWaterMark || useDynamicWater) && hwEncoder == null) {
            hwEncoder = new lsVideoMediaCodec();
        }
        if (hwEncoder != null && context != null) {
            hwEncoder.init(context, outWidth, outHeight, useFilter);
            if (useFilter) {
                hwEncoder.setFilterParams(tranFilter.getBrightness(),tranFilter.getContrast(),tranFilter.getSaturation(),tranFilter.getHue(),tranFilter.getSharpenness());
            }
            if (useWaterMark) {
                hwEncoder.setWaterMarks(tranWaterMarks);
            }
            if (useDynamicWater) {
                hwEncoder.setDynamicWater(tranDynamicWater);
            }
        }
        // All stage counts are fixed here, before any graph text exists. The video stages are:
        // concat for several files, crop, the always-counted setpts, scale and the single-file
        // fade. The audio stages are: concat for several files, the mix, the volume stage and the
        // always-counted atempo. A mix turns off the separate volume stage.
        if (multiFile) {
            filterStageCount++;
            audioStageCount++;
        }
        if (hasCrop) {
            filterStageCount++;
        }
        filterStageCount++;
        if (useScale) {
            filterStageCount++;
        }
        if (needFade) {
            filterStageCount++;
        }
        if (audioMerge) {
            audioStageCount++;
            has_audio = false;
        }
        if (has_audio) {
            audioStageCount++;
        }
        audioStageCount++;

        int vout_index;
        int aout_index;
        if (multiFile) {
            boolean hasSpeeds = tranSource.getChangeSpeedRates() != null && tranSource.getChangeSpeedRates().length > 0;
            for (int i = 0; i < tranSource.getFilePaths().length; i++) {
                int mergeWidth = tranSource.getMergeWidth();
                int mergeHeight = tranSource.getMergeHeight();
                MediaMetadata.MetaData metaData = mMetadatasArray.get(i);
                // Each file is fitted into the merge size by scale, optional crop and pad. Its
                // chain ends in [voutI], and those labels then feed one concat.
                double mergeAspectRatio = mergeWidth * 1.0 / mergeHeight;

                // mergeWidth x mergeHeight is the size this file is scaled to; when that size had to be rounded up
                // to keep the aspect ratio, the crop filter cuts cropWidth x cropHeight at cropX:cropY out of it
                boolean needCrop;
                boolean needScale;
                boolean needPad;
                int cropWidth;
                int cropHeight;
                int cropX;
                int cropY;
                // This file is wider than the merge frame, so its width is fitted and padding goes
                // above and below. For a 640x360 file in a 700x1000 merge, 360*700 is not a
                // multiple of 640. The width is therefore raised to 704, the first value that
                // divides evenly. The file is scaled to 704x396, cropped to 700x396 at 2:0 and
                // padded to 700x1000 at 0:302, giving an exact integer height.
                if (metaData.width * 1.0 / metaData.height > mergeAspectRatio) {
                    // wider than the merged video: fit the width, pad above and below
                    if (metaData.height * mergeWidth % metaData.width != 0) {
                        int widthDiff = 0;
                        int scaledWidth;
                        while (true) {
                            scaledWidth = mergeWidth + widthDiff;
                            if (metaData.height * scaledWidth % metaData.width == 0) {
                                break;
                            }
                            widthDiff++;
                        }
                        cropHeight = metaData.height * scaledWidth / metaData.width;
                        cropX = widthDiff / 2;
                        mergeHeight = cropHeight;
                        needCrop = true;
                        cropWidth = mergeWidth;
                        mergeWidth = scaledWidth;
                    } else {
                        // The width divides evenly, so no crop is needed. For example, 1280x720 in
                        // 720x1280 scales to 720x405 and is padded at 0:437.
                        mergeHeight = metaData.height * mergeWidth / metaData.width;
                        needCrop = false;
                        cropWidth = 0;
                        cropHeight = 0;
                        cropX = 0;
                    }
                    needScale = mergeWidth != metaData.width;
                    cropY = 0;
                    needPad = true;
                } else if (!(metaData.width * 1.0 / metaData.height < mergeAspectRatio)) {
                    // same aspect ratio as the merged video: only scale when the width differs
                    needScale = metaData.width * mergeHeight == metaData.height * mergeWidth && metaData.width != mergeWidth;
                    needCrop = false;
                    needPad = false;
                    cropWidth = 0;
                    cropHeight = 0;
                    cropX = 0;
                    cropY = 0;
                } else {
                    // narrower than the merged video: fit the height, pad left and right
                    if (metaData.width * mergeHeight % metaData.height != 0) {
                        int heightDiff = 0;
                        int scaledHeight;
                        while (true) {
                            scaledHeight = mergeHeight + heightDiff;
                            if (metaData.width * scaledHeight % metaData.height == 0) {
                                break;
                            }
                            heightDiff++;
                        }
                        cropWidth = metaData.width * scaledHeight / metaData.height;
                        cropY = heightDiff / 2;
                        mergeWidth = cropWidth;
                        needCrop = true;
                        cropHeight = mergeHeight;
                        mergeHeight = scaledHeight;
                    } else {
                        mergeWidth = metaData.width * mergeHeight / metaData.height;
                        needCrop = false;
                        cropHeight = 0;
                        cropWidth = 0;
                        cropY = 0;
                    }
                    needScale = mergeHeight != metaData.height;
                    cropX = 0;
                    needPad = true;
                }

                // A fade at least as long as this file turns fading off for this file and every
                // later one, because the value is reset on the shared TranSource; earlier files
                // keep their fade stages.
                if (tranSource.getVideoFadeDuration() >= metaData.duration) {
                    LogUtil.instance().w(logTag, "VideoFadeDuration >= source file duration so reset 0");
                    tranSource.setVideoFadeDuration(0);
                }

                // The number of filters in this file's chain decides which one writes [voutI].
                // Each earlier filter writes [vinnerI_K], which the next filter reads. The order
                // is fade, scale, crop, pad, speed.
                int filterTotalCount = tranSource.getVideoFadeDuration() > 0 ? 1 : 0;
                filterTotalCount += needScale ? 1 : 0;
                filterTotalCount += needCrop ? 1 : 0;
                filterTotalCount += needPad ? 1 : 0;
                filterTotalCount += hasSpeeds ? 1 : 0;
                int filterIndex = 0;
                if (tranSource.getVideoFadeDuration() > 0) {
                    videoFilterChain.append("[").append(inputIndex).append(":v]");
                    // Fade times are whole seconds from integer division, so a 1500 ms fade gives
                    // d=1. The fade-out starts at (original length - fade)/1000, using the length
                    // before any speed change.
                    videoFilterChain.append("fade=t=in:st=0:d=").append(tranSource.getVideoFadeDuration() / 1000).
                            append(":alpha=0,fade=t=out:st=").append((metaData.originDuration - tranSource.getVideoFadeDuration())/1000).
                            append(":d=").append(tranSource.getVideoFadeDuration()/1000).append(":alpha=0");
                    if ((filterTotalCount - 1) > 0) {
                        videoFilterChain.append("[vinner").append(i).append("_").append(0);
                    } else {
                        videoFilterChain.append("[vout").append(i);
                    }
                    videoFilterChain.append("];");
                    filterIndex = 1;
                }
                if (needScale) {
                    if (filterIndex == 0) {
                        videoFilterChain.append("[").append(inputIndex).append(":v]");
                    } else {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex - 1).append("]");
                    }
                    videoFilterChain.append(scaleFilterPrefix).append(mergeWidth).append("x").append(mergeHeight);
                    if (filterIndex < filterTotalCount - 1) {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex);
                    } else {
                        videoFilterChain.append("[vout").append(i);
                    }
                    videoFilterChain.append("];");
                    filterIndex++;
                }
                if (needCrop) {
                    if (filterIndex == 0) {
                        videoFilterChain.append("[").append(inputIndex).append(":v]");
                    } else {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex - 1).append("]");
                    }
                    videoFilterChain.append(cropFilterPrefix).append(cropWidth).append(":").append(cropHeight).
                            append(":").append(cropX).append(":").append(cropY);
                    if (filterIndex < filterTotalCount - 1) {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex);
                    } else {
                        videoFilterChain.append("[vout").append(i);
                    }
                    videoFilterChain.append("];");
                    filterIndex++;
                }
                if (needPad) {
                    if (filterIndex == 0) {
                        videoFilterChain.append("[").append(inputIndex).append(":v]");
                    } else {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex - 1).append("]");
                    }
                    // The pad targets the full merge size and centres the scaled (or cropped)
                    // picture; offsets come from the merge size minus the picture size, halved.
                    videoFilterChain.append(padFilterPrefix).append(tranSource.getMergeWidth()).append(":").
                            append(tranSource.getMergeHeight()).append(":");
                    if (needCrop) {
                        videoFilterChain.append((tranSource.getMergeWidth() - cropWidth) / 2).append(":").
                                append((tranSource.getMergeHeight() - cropHeight) / 2);
                    } else {
                        videoFilterChain.append((tranSource.getMergeWidth() - mergeWidth) / 2).append(":").
                                append((tranSource.getMergeHeight() - mergeHeight) / 2);
                    }
                    videoFilterChain.append(":black");
                    if (filterIndex < filterTotalCount - 1) {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex);
                    } else {
                        videoFilterChain.append("[vout").append(i);
                    }
                    videoFilterChain.append("];");
                    filterIndex++;
                }

                if(hasSpeeds) {
                    if (filterIndex == 0) {
                        videoFilterChain.append("[").append(inputIndex).append(":v]");
                    } else {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex - 1).append("]");
                    }
                    // Timestamps are multiplied by 1/rate, so rate 2.0 writes 0.5*PTS and halves
                    // this file's length.
                    videoFilterChain.append("setpts=").append(1.0f / tranSource.getChangeSpeedRates()[i]).append("*PTS");
                    if (filterIndex < filterTotalCount - 1) {
                        videoFilterChain.append("[vinner").append(i).append("_").append(filterIndex);
                    } else {
                        videoFilterChain.append("[vout").append(i);
                    }
                    videoFilterChain.append("];");
                }

                // A file with no per-file filter goes into concat straight from its input.
                // needCrop is not checked because a crop is always paired with a pad.
                if (tranSource.getVideoFadeDuration() <= 0 && !needScale && !needPad && !hasSpeeds) {
                    videoConcatChain.append("[").append(inputIndex).append(":v]");
                } else {
                    // inputIndex starts at 0 for several files, so this names the same [voutI] the
                    // chain above wrote.
                    videoConcatChain.append("[vout").append(inputIndex).append("]");
                }
                // Without per-file speeds, the raw audio streams are concatenated directly; with
                // speeds, each first passes through its own atempo below.
                if(!hasSpeeds) {
                    audioConcatChain.append("[").append(i).append(":a]");
                }
                inputIndex++;
            }
            videoConcatChain.append("concat=n=").append(tranSource.getFilePaths().length);
            // The concat output is labelled [v0], since for several files the setpts stage always
            // follows as a later stage.
            videoFilterGraph.append(videoFilterChain).append(videoConcatChain).append(":v=1:a=0[v");
            if (( filterStageCount - 1 ) > 0) {
                videoFilterGraph.append(0);
            }
            videoFilterGraph.append("]");

            if(!hasSpeeds) {
                audioConcatChain.append("concat=n=").append(tranSource.getFilePaths().length);
            }
            // With two files at rates 2.0 and 0.5 this writes
            // [0:a]atempo=2.0[aout0];[1:a]atempo=0.5[aout1], and the concat then reads
            // [aout0][aout1].
            for (int i = 0; i < tranSource.getFilePaths( ).length; i++ ) {
                if(hasSpeeds) {
                    float speedRate = tranSource.getChangeSpeedRates( )[ i ];
                    audioTempoChain.append("[").append(i).append(":a]");
                    audioTempoChain.append("atempo=").append(speedRate).append("[");
                    audioTempoChain.append("aout").append(i).append("];");
                    audioConcatChain.append("[aout").append(i).append("]");
                }
            }
            audioFilterGraph.append(audioTempoChain);
            if(hasSpeeds) {
                audioConcatChain.append("concat=n=").append(tranSource.getFilePaths( ).length);
            }
            // The audio concat is labelled [a0] here, because the atempo stage is counted after
            // it.
            audioFilterGraph.append(audioConcatChain).append(":v=0:a=1[a");
            if (( audioStageCount - 1 ) > 0) {
                audioFilterGraph.append(0).append("]");
            } else {
                audioFilterGraph.append("out]");
            }
            // Later stages chain from [v0] and [a0].
            vout_index = 1;
            aout_index = 1;
        } else {
            // A single file has no concat stage, so the first later stage reads [0:v] (already
            // written) or [0:a] directly.
            vout_index = 0;
            aout_index = 0;
        }
        // With one file this writes [0:v]crop=W:H:X:Y[v0]; after a concat it writes
        // ;[v0]crop=...[v1], with [v] in place of the number when crop is the last stage.
        if (hasCrop) {
            if (vout_index > 0) {
                videoFilterGraph.append(";[v").append(vout_index - 1).append("]");
            }
            videoFilterGraph.append(cropFilter).append("=").append(tranCrop.getWidth()).
                    append(":").append(tranCrop.getHeight()).append(":").append(tranCrop.getX()).
                    append(":").append(tranCrop.getY()).append("[v");
            if (vout_index < (filterStageCount - 1)) {
                videoFilterGraph.append(vout_index);
            }
            videoFilterGraph.append("]");
            vout_index++;
        }
        if (vout_index > 0) {
            videoFilterGraph.append(";[v").append(vout_index - 1).append("]");
        }
        // The global speed scales timestamps by 1/rate, so a rate of 2.0 writes 0.5*PTS.
        videoFilterGraph.append(setptsFilter).append(1.0/tranSpeedRate.getSpeedRate()).append("*PTS").append("[v");
        if (vout_index < (filterStageCount - 1)) {
            videoFilterGraph.append(vout_index);
        }
        videoFilterGraph.append("]");
        vout_index++;
        // Output length in ms after the global speed: 10000 ms at rate 2.0 gives 5000. It sets the
        // fade-out start, the mix loop count and the total length reported to native code.
        int duration_speed = (int) ((duration*1.0) / tranSpeedRate.getSpeedRate());
        if (useScale) {
            if (vout_index > 0) {
                videoFilterGraph.append(";[v").append(vout_index - 1).append("]");
            }
            videoFilterGraph.append(scaleFilterPrefix).append(tranScale.width).append("x").append(tranScale.height).append("[v");
            if (vout_index < (filterStageCount - 1)) {
                videoFilterGraph.append(vout_index);
            }
            videoFilterGraph.append("]");
            vout_index++;
        }
        // With several files, the audio graph starts with its atempo chains or concat and has no
        // leading ';', so the separator is written after the last video stage (several files have
        // no fade stage). The single-file audio stages bring their own ';'.
        if (multiFile) {
            videoFilterGraph.append(";");
        }
        // The fade-in starts at the cut start, or at 0 without a cut. The fade-out starts at cut
        // start + speed-adjusted length - fade, all in whole seconds. With no cut, 10000 ms at
        // speed 1 and a 2000 ms fade give a fade-in over 0–2 s and a fade-out from 8 s.
        if (needFade) {
            if (vout_index > 0) {
                videoFilterGraph.append(";[v").append(vout_index - 1).append("]");
            }
            videoFilterGraph.append("fade=t=in:st=");
            if (useTimeCut) {
                videoFilterGraph.append(tranTimeCut.getStart() / 1000);
            } else {
                videoFilterGraph.append("0");
            }
            videoFilterGraph.append(":d=").append(tranSource.getVideoFadeDuration() / 1000).append(",fade=t=out:st=");
            if (useTimeCut) {
                videoFilterGraph.append((tranTimeCut.getStart() + duration_speed - tranSource.getVideoFadeDuration()) / 1000);
            } else {
                videoFilterGraph.append((duration_speed - tranSource.getVideoFadeDuration()) / 1000);
            }
            videoFilterGraph.append(":d=").append(tranSource.getVideoFadeDuration() / 1000).append("[v");
            if (vout_index < (filterStageCount - 1)) {
                videoFilterGraph.append(vout_index);
            }
            videoFilterGraph.append("]");
        }
        // from here on useFilter also marks that the video has to be transcoded
        if (filterStageCount == 0) {
            videoFilterGraph.append("concat=n=1:v=1:a=0[v]");
        } else {
            useFilter = true;
        }
        if (has_audio) {
            // A volume outside 0–2 is reset to 1. The stage reads the previous audio label, or
            // [0:a] for one file, and its leading ';' separates it from the text before it.
            if (tranSource.getAudioVolume() < 0 || tranSource.getAudioVolume() > 2) {
                tranSource.setAudioVolume(1);
            }
            if (aout_index > 0) {
                audioFilterGraph.append(";[a").append(aout_index - 1).append("]");
            } else {
                audioFilterGraph.append(";[0:a]");
            }
            audioFilterGraph.append("volume=").append(tranSource.getAudioVolume());
            audioFilterGraph.append("[a");
            if (aout_index < (audioStageCount - 1)) {
                audioFilterGraph.append(aout_index).append("]");
            } else {
                audioFilterGraph.append("out]");
            }
            aout_index++;
        }
        if (aout_index > 0) {
            audioFilterGraph.append(";[a").append(aout_index - 1).append("]");
        } else {
            audioFilterGraph.append(";[0:a]");
        }
        // atempo uses the same rate as the setpts stage, so audio and video keep the same length.
        audioFilterGraph.append(atempoFilter).append(tranSpeedRate.getSpeedRate()).append("[a");
        if (aout_index < (audioStageCount - 1)) {
            audioFilterGraph.append(aout_index).append("]");
        } else {
            audioFilterGraph.append("out]");
        }
        aout_index++;
        int loopCount;
        // The source audio is resampled to 44100 Hz at the source volume as [ainner0]. The mix
        // audio, faded, resampled and set to the mix volume, is repeated enough times to cover the
        // video and concatenated as [aloop]. amix then combines the two, and duration=first keeps
        // the source's length.
        if (audioMerge) {
            if (tranSource.getAudioVolume( ) < 0f || tranSource.getAudioVolume( ) > 2f) {
                tranSource.setAudioVolume( 1f );
            }
            if (tranMixAudio.getMixVolume() < 0f || tranMixAudio.getMixVolume() > 2f) {
                tranMixAudio.setMixVolume(1f);
            }
            if (aout_index > 0) {
                audioFilterGraph.append(";[a").append(aout_index - 1).append("]");
            } else {
                audioFilterGraph.append(";[0:a]");
            }
            audioFilterGraph.append("aformat=sample_rates=44100,");
            //添加说明录音的音量
            audioFilterGraph.append("volume=").append(tranSource.getAudioVolume( )) ;
            audioFilterGraph.append("[ainner0];");
            // A mix fade that is negative or longer than the output is set to 0.
            if (tranMixAudio.getFadeDuration() < 0 || tranMixAudio.getFadeDuration() > duration_speed) {
                tranMixAudio.setFadeDuration(0);
            }
            // The mix file is parsed again here; the earlier check in this run already parsed it
            // without error.
            MediaMetadata.MetaData metaData = new MediaMetadata().parse(tranMixAudio.getFilePath());
            boolean needConcat;
            if (duration_speed > metaData.duration) {
                // the mix audio is shorter than the video, so it is looped
                loopCount = duration_speed / metaData.duration + 1;
                if (tranMixAudio.getFadeDuration() >= 0) {
                    audioFadeChain.append("afade=t=in:st=0:d=").append(tranMixAudio.getFadeDuration() / 1000).
                            append(",afade=t=out:st=").append((metaData.duration - tranMixAudio.getFadeDuration()) / 1000).
                            append(":d=").append(tranMixAudio.getFadeDuration() / 1000).
                            append(",aformat=sample_rates=44100,volume=").append(tranMixAudio.getMixVolume());
                } else {
                    tranMixAudio.setFadeDuration(0);
                }
                StringBuilder ainner = new StringBuilder();
                int loop = 0;
                while (loop < loopCount) {
                    StringBuilder sb1 = new StringBuilder();
                    int mixInputIndex = loop + inputIndex;
                    sb1.append("[ainner");
                    loop++;
                    sb1.append(loop).append("]");
                    ainner.append(sb1.toString()).append(" ");
                    audioFilterGraph.append("[" + mixInputIndex + ":a]");
                    audioFilterGraph.append(" ");
                    audioFilterGraph.append(audioFadeChain.toString());
                    audioFilterGraph.append(sb1.toString());
                    audioFilterGraph.append(";");
                }
                audioFilterGraph.append(ainner.toString());
                audioFilterGraph.append(" concat=n=").append(loopCount).append(":v=0:a=1").append(loopAudioLabel);
                needConcat = true;
            } else {
                // A track at least as long as the output is used once, still through a one-input
                // concat, so it ends with the same [aloop] label.
                if (tranMixAudio.getFadeDuration() >= 0) {
                    audioFadeChain.append("afade=t=in:st=0:d=").append(tranMixAudio.getFadeDuration() / 1000).
                            append(",afade=t=out:st=").append((metaData.duration - tranMixAudio.getFadeDuration()) / 1000).
                            append(":d=").append(tranMixAudio.getFadeDuration() / 1000).
                            append(",aformat=sample_rates=44100,volume=").append(tranMixAudio.getMixVolume());
                }
                StringBuilder sb1 = new StringBuilder();
                StringBuilder ainner = new StringBuilder();
                sb1.append("[").append(inputIndex).append(":a]");
                ainner.append("[ainner").append(1).append("]");
                String ainnerString = ainner.toString();
                audioFilterGraph.append(sb1.toString()).append(" ").append(audioFadeChain.toString()).
                        append(ainner.toString()).append(";");
                audioFilterGraph.append(ainnerString + " ").append(" concat=n=")
                        .append(1).append(":v=0:a=1").append(loopAudioLabel);
                needConcat = false;
                loopCount = 1;
            }
            // Both branches end in [aloop], so amix reads the same label either way and writes the
            // final [aout].
            if (needConcat) {
                audioFilterGraph.append(";[ainner0]").append(loopAudioLabel.toString());
            } else {
                audioFilterGraph.append(";[ainner0]").append("[aloop]");
            }
            audioFilterGraph.append("amix=inputs=2:duration=first:dropout_transition=2"+"[aout]");
        } else {
            if (aout_index == 0) {
                audioFilterGraph.append(";[0:a]concat=n=1:v=0:a=1[aout]");
            }
            loopCount = 0;
        }

        // The video half goes in only when useFilter is set; the same flag is passed to the native
        // call as the need-to-transcode switch.
        if (useFilter) {
            fullFilterGraph.append(videoFilterGraph);
        }
        fullFilterGraph.append(audioFilterGraph);
        if (useTimeCut) {
            // The start becomes 00:MM:SS, with h holding whole minutes and m the remaining
            // seconds, each zero-padded; 75000 ms gives 00:01:15. The cut length is passed in
            // whole seconds.
            int h = tranTimeCut.getStart()/1000/60;
            int m = tranTimeCut.getStart()/1000%60;
            StringBuilder hStr = new StringBuilder();
            StringBuilder mStr = new StringBuilder();
            if (h < 10) {
                hStr.append("0");
            }
            hStr.append(h);
            if (m < 10) {
                mStr.append("0");
            }
            mStr.append(m);
            startTimeArgs.append("00").append(":").append(hStr.toString()).append(":").append(mStr.toString());
            durationValue.append(tranTimeCut.getDuration()/1000);
        }

        // target bitrate: 11% of width * height * fps, 30 fps when the frame rate is unknown
        int bitrate = (int) ((long) pixelCount * (fps <= 0 ? 30 : fps) * 11 / 100);
        LogUtil.instance().i(logTag, "outWidth = " + outWidth + " outHeight = " + outHeight + "  set bitrate = " + bitrate);
        bitrateValue.append(bitrate);

        // The progress callback is registered with native code before the run and removed from the
        // request afterwards.
        TranscodingNative.NativeCallBack callBack = para.getOut().getCallBack();
        if(callBack != null) {
            TranscodingNative.FfmpegTranscodingInit(callBack);
        }
        // Published so stopVODProcess can delete a partial output when it interrupts the run.
        outFilePath = para.getOut().getFilePath();
        String singleFilePath = multiFile ? null : tranSource.getFilePaths()[0];
        String mixAudioPath = tranMixAudio == null ? null : tranMixAudio.getFilePath();
        // The total length goes to native code in whole seconds, after the global speed change.
        int totalDuration = duration_speed / 1000;
        LogUtil.instance().i(logTag,
                String.format(Locale.getDefault(), "FfmpegShortVideoProcess \nsingle file = %b \nfile name = %s \nmultiFile = %b \nmultiFile len = %d \nuseAudioVolume = %b \nuseAudioMerge = %b \nmixAudio path = %s \nloopCount = %d \nmOutFilePath = %s \nstrArgNSStringI = %s \nstrArgNSStringF = %s \nstrArgNSStringY = %s \nstrArgNSStringFilter = %s \nstrArgFileterComplexTotalFile = %s \nstrArgNSStringMAP = %s \nstrArgNSStringBVB = %s \nstrArgMergeAudioFileMapAout = %s \nstrArgNSStringCV = %s \nstrArgNSStringH264 = %s \nstrArgNSStringPIXFMT = %s \nstrArgNSStringI420 = %s \nstrArgNSStringBV = %s \nstrArgNSStringBitrate = %s\nuseTimeCut = %b \nstrArgNSStringSS = %s \nstrArgNSStringBeginTS = %s \nstrArgNSStringT = %s \nstrArgNSStringDurationS = %s \ntotalDuration = %d \nneedTranscode = %b \nm_useHwEnc = %b \nm_useColourAdjust = %b \nhas_audio = %b \nmYUVCallBack = %s",
                        singleFile, singleFilePath, multiFile, tranSource.getFilePaths().length, has_audio, audioMerge,
                        mixAudioPath, loopCount, outFilePath, inputArgs, formatArgs, overwriteArgs, filterComplexArgs,
                        fullFilterGraph, mapArgs, videoLabel, audioOutLabel, codecArgs, codecName, pixelFormatArgs, pixelFormat,
                        bitrateArgs, bitrateValue, useTimeCut, seekArgs, startTimeArgs, durationArgs, durationValue, totalDuration,
                        useFilter, false, hwEncoder != null, true, hwEncoder));
        // Runs the transcode synchronously with all tokens and the encoder object; a return value
        // of 0 means success.
        int ret = TranscodingNative.FfmpegShortVideoProcess(singleFile, singleFilePath, multiFile,
                tranSource.getFilePaths(), tranSource.getFilePaths().length, false, null, false, null,
                0, has_audio, audioMerge, mixAudioPath, loopCount, outFilePath, inputArgs.toString(),
                formatArgs.toString(), overwriteArgs.toString(), filterComplexArgs.toString(), fullFilterGraph.toString(), mapArgs.toString(),
                videoLabel.toString(), audioOutLabel.toString(), codecArgs.toString(), codecName.toString(), pixelFormatArgs.toString(), pixelFormat.toString(),
                bitrateArgs.toString(),bitrateValue.toString(), useTimeCut, seekArgs.toString(), startTimeArgs.toString(),durationArgs.toString(),
                durationValue.toString(), totalDuration, useFilter, false, hwEncoder != null, true, hwEncoder);
        if(callBack != null) {
            para.getOut().setCallBack(null);
        }
        // Each watermark's bitmap is recycled and its copied pixels are dropped after the run, so
        // a caller's bitmaps cannot be drawn again.
        if(useWaterMark)
        {
            for (int i = 0; i < tranWaterMarks.length; i++) {
                Bitmap mBitmap = tranWaterMarks[i].getBitmap();
                if(mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                tranWaterMarks[i].pixelBytes = null;
            }
        }
        if(useDynamicWater)
        {
            for (int i = 0; i < tranDynamicWater.getBitmapArray().length; i++) {
                Bitmap mBitmap = tranDynamicWater.getBitmapArray()[i];
                if(!mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            tranDynamicWater.frameBytes = null;
        }

        // On failure the partial output is deleted and 11 is returned, whatever code the native
        // call gave.
        if (ret != 0) {
            File file = new File(outFilePath);
            if(file.exists()) {
                boolean deleted = file.delete();
                if(!deleted) {
                    LogUtil.instance().w(logTag, "delete " + outFilePath + " failed");
                }
            }
            LogUtil.instance().i(logTag, "doShortVideoProcess failed ret = " + ret);
            return 11;
        }
        LogUtil.instance().i(logTag, "doShortVideoProcess success");
        return 0;
    }

    @Override
    public int VODProcess(TranscodePara transcodingPara) throws IOException {
        LogUtil.instance().i(logTag, "---------------   VODProcess   ------------------ ");
        if (!SdkVerifier.Holder.INSTANCE.verified) {
            LogUtil.instance().e(logTag, "VODProcess but not verify : ");
            return 1;
        }
        if (transcodingPara == null
                || transcodingPara.getSource() == null || transcodingPara.getSource().getFilePaths() == null
                || transcodingPara.getSource().getFilePaths().length == 0
                || transcodingPara.getOut() == null || transcodingPara.getOut().getFilePath() == null) {
            LogUtil.instance().e(logTag, "VODProcess transcodePara == null or source file == null or out file == null ");
            return 5;
        }
        if(vodProcessing) {
            LogUtil.instance().e(logTag, "VODProcess request cancel,transcoding now ");
            return 7;
        }
        LogUtil.instance().i(logTag, transcodingPara.toString());
        // Every builder is cleared because the instance is reused across runs and all graph code
        // only appends.
        inputArgs.delete(0, inputArgs.length());
        formatArgs.delete(0, formatArgs.length());
        overwriteArgs.delete(0, overwriteArgs.length());
        filterComplexArgs.delete(0, filterComplexArgs.length());
        mapArgs.delete(0, mapArgs.length());
        videoLabel.delete(0, videoLabel.length());
        audioLabel.delete(0, audioLabel.length());
        audioOutLabel.delete(0, audioOutLabel.length());
        overlayFilter.delete(0, overlayFilter.length());
        cropFilter.delete(0, cropFilter.length());
        setptsFilter.delete(0, setptsFilter.length());
        atempoFilter.delete(0, atempoFilter.length());
        seekArgs.delete(0, seekArgs.length());
        startTimeArgs.delete(0, startTimeArgs.length());
        durationArgs.delete(0, durationArgs.length());
        durationValue.delete(0, durationValue.length());
        scaleFilterPrefix.delete(0, scaleFilterPrefix.length());
        cropFilterPrefix.delete(0, cropFilterPrefix.length());
        padFilterPrefix.delete(0, padFilterPrefix.length());
        videoFilterGraph.delete(0, videoFilterGraph.length());
        audioFilterGraph.delete(0, audioFilterGraph.length());
        fullFilterGraph.delete(0, fullFilterGraph.length());
        loopAudioLabel.delete(0, loopAudioLabel.length());
        outAudioLabel.delete(0, outAudioLabel.length());
        videoFilterChain.delete(0, videoFilterChain.length());
        audioFadeChain.delete(0, audioFadeChain.length());
        audioTempoChain.delete(0, audioTempoChain.length());
        videoConcatChain.delete(0, videoConcatChain.length());
        audioConcatChain.delete(0, audioConcatChain.length());
        codecArgs.delete(0, codecArgs.length());
        codecName.delete(0, codecName.length());
        pixelFormatArgs.delete(0, pixelFormatArgs.length());
        pixelFormat.delete(0, pixelFormat.length());
        bitrateArgs.delete(0, bitrateArgs.length());
        bitrateValue.delete(0, bitrateValue.length());

        // These are fixed tokens. The filter prefixes are what the graph code appends numbers to,
        // and videoLabel [v] and audioOutLabel [aout] match the final labels the graph writes.
        inputArgs.append("-i");
        formatArgs.append("-f");
        overwriteArgs.append("-y");
        filterComplexArgs.append("-filter_complex");
        mapArgs.append("-map");
        videoLabel.append("[v]");
        audioLabel.append("[a]");
        outAudioLabel.append("[aout]");
        overlayFilter.append("overlay");
        cropFilter.append("crop");
        setptsFilter.append("setpts=");
        atempoFilter.append("atempo=");
        seekArgs.append("-ss");
        durationArgs.append("-t");
        scaleFilterPrefix.append("scale=");
        cropFilterPrefix.append("crop=");
        padFilterPrefix.append("pad=");
        loopAudioLabel.append("[aloop]");
        audioOutLabel.append("[aout]");
        codecArgs.append("-c:v");
        codecName.append("libopenh264");
        pixelFormatArgs.append("-pix_fmt");
        pixelFormat.append("yuv420p");
        bitrateArgs.append("-b:v");

        // Zeroing the counters is required because doShortVideoProcess only increments them.
        filterStageCount = 0;
        audioStageCount = 0;

        String outMp4Path = transcodingPara.getOut().getFilePath();
        // The output file is created before the busy flag is set, so this early return leaves no
        // flag to clear.
        if (!FileHelper.createFile(null, outMp4Path)) {
            LogUtil.instance().e(logTag, "VODProcess create out file path failed : " + outMp4Path);
            return 6;
        }

        // The flag is set after every early return and cleared in finally, so an exception does
        // not leave the instance busy.
        vodProcessing = true;
        int result;
        try {
            result = doShortVideoProcess(transcodingPara);
        } finally {
            outFilePath = null;
            LogUtil.instance().i(logTag,"FfmpegUninitTranscoding");
            // Native state is released after every run, successful or not.
            TranscodingNative.FfmpegUninitTranscoding();
        
            // The encoder is torn down here so it is released even when processing throws. The
            // renderer's unInit runs only above API 20, and a failure to close a stream is printed
            // without stopping the rest of the cleanup.
            if(hwEncoder != null) {
                lsVideoMediaCodec encoder = hwEncoder;
                if (encoder.renderer != null) {
                    if (Build.VERSION.SDK_INT > 20) {
                        encoder.renderer.unInit();
                    }
                    encoder.renderer = null;
                }
                try {
                    if (encoder.outputStream != null) {
                        encoder.outputStream.close();
                        encoder.outputStream = null;
                    }
                    if (encoder.extraOutputStream != null) {
                        encoder.extraOutputStream.close();
                        encoder.extraOutputStream = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hwEncoder = null;
            }
            vodProcessing = false;
        }
        return result;
    }

    @Override
    public int videoReverse(VideoReversePara reversePara) {
        LogUtil.instance().i(logTag, "---------------   videoReverse   ------------------ ");
        if (!SdkVerifier.Holder.INSTANCE.verified) {
            LogUtil.instance().e(logTag, "videoReverse but not verify : ");
            return 1;
        }
        if (reversePara == null
                || reversePara.getFileInPath() == null || reversePara.getFileOutPath() == null) {
            LogUtil.instance().e(logTag, "videoReverse videoReversePara == null or source file == null or out file == null ");
            return 5;
        }
        if(videoReversing) {
            LogUtil.instance().e(logTag, "videoReverse request cancel,videoReverse now ");
            return 7;
        }
        LogUtil.instance().i(logTag, reversePara.toString());
        String mOutMp4Path = reversePara.getFileOutPath();
        if (!FileHelper.createFile(null, mOutMp4Path)) {
            LogUtil.instance().e(logTag, "videoReverse create out file path failed : " + mOutMp4Path);
            return 6;
        }
        videoReversing = true;
        final ReverseDecoder reverseDecoder = new ReverseDecoder();
        boolean setSuccess = reverseDecoder.init(reversePara.getFileInPath(), mOutMp4Path, reversePara.getCallBack());
        if(!setSuccess) {
            LogUtil.instance().e(logTag, "videoReverse ExtractorAndDecode init failed");
            videoReversing = false;
            return 8;
        }
        try {
            int totalDecodeTask = reverseDecoder.decodeTaskSizes.size();
            long totalDuration = reverseDecoder.videoFormat.getLong(MediaFormat.KEY_DURATION);
            // Progress counts each frame twice, once when decoded and once when drawn, so it runs
            // from 1 up to twice the frame count.
            int allProgress = reverseDecoder.framePtsList.size() * 2;
            // Wall-clock base in microseconds, added to every drawn frame's timestamp.
            long currentPts = System.nanoTime() / 1000;
            int currentProgress = 1;
            for (int index = 0; index < totalDecodeTask; index ++) {
                int currentDecodeSize = reverseDecoder.decodeTaskSizes.get(index);
                FrameQueue frameQueue = reverseDecoder.frameQueue;
                frameQueue.reset();
                //generate texture queue
                frameQueue.slots = new LinkedList<FrameQueue.TextureSlot>();
                for (int i = 0; i < currentDecodeSize; i++) {
                    int[] frameBufferIds = new int[1];
                    int[] textureIds = new int[1];
                    TextureFactory.createFrameBuffer(frameBufferIds, textureIds, frameQueue.textureWidth, frameQueue.textureHeight);
                    FrameQueue.TextureSlot textureSlot = new FrameQueue.TextureSlot();
                    textureSlot.frameBufferId = frameBufferIds[0];
                    textureSlot.textureId = textureIds[0];
                    frameQueue.slots.add(textureSlot);
                }
                // The extractor seeks to this task's sync point and the decoder is flushed, so no
                // output from the previous task remains; the EOF flags are reset for a fresh
                // decode.
                reverseDecoder.extractor.seekTo(reverseDecoder.seekPtsList.get(index), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                reverseDecoder.decoder.flush();
                reverseDecoder.inputEOF = false;
                reverseDecoder.outputEOF = false;
                reverseDecoder.frameDecoded = false;
                List<ReverseDecoder.ReverseFrame> reverseFrameList = new LinkedList<ReverseDecoder.ReverseFrame>();
                // This task's timestamps are taken off the front of framePtsList and reversed.
                // With a sublist [a, b, c], the frames decoded in order get totalDuration - c, - b
                // and - a.
                List<Long> reversePtsList = new LinkedList<Long>(reverseDecoder.framePtsList.subList(0, currentDecodeSize));
                reverseDecoder.framePtsList.removeAll(reversePtsList);
                Collections.reverse(reversePtsList);
                for(int i = 0; i < currentDecodeSize; i++) {
                    ReverseDecoder.ReverseFrame reverseFrame = reverseDecoder.new ReverseFrame();
                    FrameQueue.TextureSlot slot;
                    // Each pass feeds at most one sample and drains at most one output, with 10 ms
                    // timeouts, until a frame comes out. At end of input an empty buffer with the
                    // end-of-stream flag is queued.
                    do {
                        slot = null;
                        if (!reverseDecoder.inputEOF) {
                            int inputIndex = reverseDecoder.decoder.dequeueInputBuffer(10000);
                            if (inputIndex >= 0) {
                                ByteBuffer buffer;
                                // getInputBuffer needs API 21; older versions index the buffer
                                // array instead.
                                if (ApiLevelCheck.isAtLeast(21)) {
                                    buffer = reverseDecoder.decoder.getInputBuffer(inputIndex);
                                } else {
                                    buffer = reverseDecoder.decoder.getInputBuffers()[inputIndex];
                                }
                                assert buffer != null;
                                int chunkSize = reverseDecoder.extractor.readSampleData(buffer, 0);
                                if (chunkSize <= 0) {
                                    reverseDecoder.inputEOF = true;
                                    LogUtil.instance().w("ExtractorAndDecode", "decodeFrame mInputEOF: ");
                                    chunkSize = 0;
                                }
                                long presentationTimeUs = reverseDecoder.extractor.getSampleTime();
                                int sampleFlags = reverseDecoder.extractor.getSampleFlags();
                                if (reverseDecoder.inputEOF) {
                                    sampleFlags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                }
                                reverseDecoder.decoder.queueInputBuffer(inputIndex, 0, chunkSize,
                                        presentationTimeUs, sampleFlags);
                                reverseDecoder.extractor.advance();
                            } else {
                                LogUtil.instance().w("ExtractorAndDecode", "decoder dequeue input buffer error : " + inputIndex);
                            }
                        }
                        if (!reverseDecoder.outputEOF) {
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int status = reverseDecoder.decoder.dequeueOutputBuffer(info, 10000);
                            // frameDecoded is reset on each drain attempt, so the loop ends only
                            // on a real output buffer, including the end-of-stream one.
                            reverseDecoder.frameDecoded = false;
                            switch (status) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    LogUtil.instance().i("ExtractorAndDecode", "decode:INFO_OUTPUT_BUFFERS_CHANGED");
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    LogUtil.instance().i("ExtractorAndDecode", "decode:INFO_OUTPUT_FORMAT_CHANGED");
                                    MediaFormat format = reverseDecoder.decoder.getOutputFormat();
                                    LogUtil.instance().i("ExtractorAndDecode", "decode output new format:" + format.toString());
                                    break;
                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    LogUtil.instance().d("ExtractorAndDecode", "decode:INFO_TRY_AGAIN_LATER");
                                    break;
                                default:
                                    if (status >= 0) {
                                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                            LogUtil.instance().w("ExtractorAndDecode", "decodeFrame mOutputEOF: ");
                                            reverseDecoder.outputEOF = true;
                                        }
                                        // The buffer is released with rendering only when it holds
                                        // data. A slot is then polled from frameQueue, and a null
                                        // slot means this frame is not drawn.
                                        boolean doRender = (info.size != 0);
                                        reverseDecoder.decoder.releaseOutputBuffer(status, doRender);
                                        reverseDecoder.frameDecoded = true;
                                        slot = reverseDecoder.frameQueue.poll();
                                    } else {
                                        LogUtil.instance().e("ExtractorAndDecode", "decoder dequeue output buffer error : " + status);
                                    }
                                    break;
                            }
                        }
                    } while (!reverseDecoder.frameDecoded);
                    // A frame without a slot is left out of the list, but progress still advances.
                    if (slot != null) {
                        //至关重要 - 反转了起始时间和结束时间

                        //更新开始时间，从结束时间开始
                        reverseFrame.textureId = slot.textureId;
                        reverseFrame.transformMatrix = slot.transformMatrix;
                        reverseFrame.timestampUs = totalDuration - reversePtsList.get(i);
                        reverseFrameList.add(reverseFrame);
                    }
                    if(reverseDecoder.callBack != null) {
                        reverseDecoder.callBack.progress(currentProgress, allProgress);
                    }
                    currentProgress++;
                }
                // Reversing the list draws the last decoded frame first, which in the example
                // above carries totalDuration - a.
                Collections.reverse(reverseFrameList);
                for (ReverseDecoder.ReverseFrame frame: reverseFrameList) {
                    EglRenderer eglRenderer = reverseDecoder.renderer;
                    int textureId = frame.textureId;
                    float[] textureMatrix = frame.transformMatrix;
                    // The presentation time is the wall-clock base plus the frame timestamp in
                    // microseconds. It is multiplied by 1000 into nanoseconds before it is set on
                    // the encoder surface.
                    long nextTimeStamp = currentPts + frame.timestampUs;
                    // A missing transform matrix is replaced by a fresh 16-element array, so
                    // drawFrame never gets null.
                    if (textureMatrix == null) {
                        textureMatrix = new float[16];
                    }
                    // A zero presentation time is logged and that frame is not drawn.
                    if (nextTimeStamp == 0) {
                        LogUtil.instance().w("EncodeAndMuxer", "HEY: got SurfaceTexture with timestamp of zero");
                    } else {
                        // Drawing errors are printed, and the loop goes on to the next frame.
                        try {
                            eglRenderer.textureSource.update(false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            GLES20.glViewport(0, 0, eglRenderer.width, eglRenderer.height);
                            // Drawing is serialized on the EglRenderer class lock.
                            synchronized (EglRenderer.class) {
                                eglRenderer.textureDrawer.drawFrame(textureId, textureMatrix);
                                nextTimeStamp *= 1000L;
                            }
                            eglRenderer.encoderSurface.setPresentationTime(nextTimeStamp);
                            eglRenderer.encoderSurface.swapBuffers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(reverseDecoder.callBack != null) {
                        reverseDecoder.callBack.progress(currentProgress, allProgress);
                    }
                    currentProgress++;
                }
            }
        } finally {
            // The decoder is released and the flag cleared even when an exception escapes the
            // decode loop.
            reverseDecoder.release();
            videoReversing = false;
        }
        LogUtil.instance().i(logTag,"videoReverse finished");
        return 0;
    }

    @Override
    public boolean init(Context context, String licensePath) {
        LogUtil.instance().initLogFile(context, LogUtil.LogLevel.INFO);
        LogUtil.instance().i(logTag, "---------------   init   ------------------ ");
        SdkVerifier.Holder.INSTANCE.setContext(context);
        this.context = context;
        return SdkVerifier.Holder.INSTANCE.verify(licensePath);
    }

    @Override
    public MediaMetadata.MetaData getMediaInfo(String filePath) throws IOException {
        MediaMetadata metaData = new MediaMetadata();
        return metaData.parse(filePath);
    }

    @Override
    public int snapShot(SnapshotPara snapshotPara) throws IOException {
        LogUtil.instance().i(logTag, "---------------   snapShot   ------------------ ");
        if (!SdkVerifier.Holder.INSTANCE.verified) {
            LogUtil.instance().e(logTag, "snapShot but not verify : ");
            return 1;
        }
        if(snapshotPara == null || snapshotPara.getFile() == null) {
            return 2;
        }

        File videoFile = new File(snapshotPara.getFile());
        if (!videoFile.exists()) {
            return 3;
        }
        LogUtil.instance().i(logTag, snapshotPara.toString());
        new SnapshotExtractor();
        boolean result = SnapshotExtractor.extract(snapshotPara.getFile(), snapshotPara.getStart(),snapshotPara.getInterval(), snapshotPara.getDuration(), snapshotPara.getOutWidth(),snapshotPara.getOutHeight(), snapshotPara.isSdk_record(), snapshotPara.getCallBack());
        if (!result) {
            return 4;
        }
        return 0;
    }

    @Override
    public void stopVODProcess() {
        LogUtil.instance().i(logTag, "---------------   stopVODProcess   ------------------ ");
        if (!SdkVerifier.Holder.INSTANCE.verified) {
            LogUtil.instance().e(logTag, "stopVODProcess but not verify : ");
            return;
        }
        if(vodProcessing) {
            LogUtil.instance().i(logTag, "FfmpegTranscodingInterrupt");
            TranscodingNative.FfmpegTranscodingInterrupt();
            if(outFilePath != null && !new File(outFilePath).delete()) {
                LogUtil.instance().w(logTag, "delete " + outFilePath + " failed");
            }
        }
    }

    @Override
    public void unInit() {
        LogUtil.instance().i(logTag, "---------------   unInit   ------------------ ");
        context = null;
    }
}
