/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl. The native ffmpeg library is not rebuilt: nothing is transcoded and
 * FfmpegShortVideoProcess reports failure (-1).
 */
package com.netease.transcoding;

public class TranscodingNative {

    public interface NativeCallBack {
        void progress(int progress, int total);
    }

    public static void FfmpegTranscodingInit(NativeCallBack callBack) {
    }

    public static int FfmpegShortVideoProcess(boolean singleFile, String singleFilePath, boolean multiFile,
            String[] multiFilePaths, int multiFileCount, boolean arg6, String arg7, boolean arg8, String arg9,
            int arg10, boolean hasAudio, boolean audioMerge, String mixAudioPath, int loopCount, String outFilePath,
            String inputArg, String formatArg, String overwriteArg, String filterComplexArg, String filterGraph,
            String mapArg, String videoLabel, String audioOutLabel, String codecArg, String codecName,
            String pixelFormatArg, String pixelFormat, String bitrateArg, String bitrate, boolean useTimeCut,
            String seekArg, String startTime, String durationArg, String duration, int totalDuration,
            boolean useFilter, boolean arg37, boolean useHwEncoder, boolean arg39, lsVideoMediaCodec hwEncoder) {
        return -1;
    }

    public static void FfmpegUninitTranscoding() {
    }

    public static void FfmpegTranscodingInterrupt() {
    }
}
