/*
 * Static per-device override table: a device key built once from Build.MANUFACTURER and
 * Build.BOARD joined by "#" is looked up in HIJACK_DEVICES, which maps known keys to a feature map
 * keyed by the long constants declared below. isHijack is the gate and answers true only while the
 * activated flag is set and the device's map holds the requested feature. The typed getters ignore
 * the flag, read the same map and throw a RuntimeException when the device or feature is missing,
 * so callers check isHijack before reading a value. Several keys share one feature map, so
 * spelling variants of a board get identical overrides.
 */
package com.netease.vcloud.video.capture.impl;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hijacks static features for some known problematic devices.
 *
 * A device is identified by {@link Build#MANUFACTURER} and {@link Build#BOARD}.
 */
public class Monster {

    private static final String TAG = "Monster";

    /**
     * Starts false, so isHijack returns false for every feature until activated(true) is called;
     * the AtomicBoolean makes a set on one thread visible to readers on others.
     */
    private static AtomicBoolean mActivated = new AtomicBoolean(false);

    public static void activated(boolean a) {
        Log.i(TAG, "activate the monster : " + a);
        mActivated.set(a);
    }

    public static boolean activated() {
        return mActivated.get();
    }

    /**
     * Keys are compared with String.equals, which is case-sensitive, so each manufacturer spelling
     * of the same board needs its own entry.
     */
    private static final String DEVICE_ZTE_CORPORATION_9280MC = "ZTE Corporation#9280MC";
    private static final String DEVICE_ZTE_9280MC = "ZTE#9280MC";
    private static final String DEVICE_ZTE_MM9280 = "ZTE#Mstar mso9280";
    private static final String DEVICE_ZTE_CORPORATION_MM9280 = "ZTE Corporation#Mstar mso9280";
    /**
     * the monster will be alive, only if the MANUFACTURER and BOARD 's value match the {@link #DEVICE}.
     */
    private static final String DEVICE = Build.MANUFACTURER + "#" + Build.BOARD;

    /**
     * ZTE 9280MC / Mstar mso9280 boards.
     */
    private static final HashMap HIJACK_ZTE_9280MC_FEATURES = new HashMap<Long, Object>() {{
        // The long keys are compile-time constants, so they can be used here although declared
        // further down; they are boxed to Long, and the int values are boxed to Integer, which the
        // getters later cast back.
        put(VIDEO_PREVIEW_FORMAT, ImageFormat.YUY2);
        put(VIDEO_HW_ENCODER_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        put(VIDEO_HW_DECODER_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        put(VIDEO_PREVIEW_DATA_SIZE, 96);
        put(VIDEO_HW_ENCODER, "OMX.MS.AVC.Encoder");
        put(VIDEO_HW_DECODER, "OMX.MS.AVC.Decoder");
        put(AUDIO_LOW_LATENCY_FEATURE, false);
        put(VIDEO_ENCODE_RAW_DATA, true);
        put(VIDEO_PREVIEW_SURFACE_VIEW, true);
        put(VIDEO_DECODE_HW_ACCELERATION, true);
    }};

    /**
     * android.os.Build.BOARD : exdroid
     */
    private static final String DEVICE_BENIGN_EXDROID = "Benign#exdroid";
    private static final HashMap HIJACK_BENIGN_EXDROID_FEATURES = new HashMap<Long, Object>() {{
        put(VIDEO_HW_ENCODER, "OMX.allwinner.video.encoder.avc");
        put(VIDEO_HW_DECODER, "OMX.allwinner.video.decoder.avc");
        put(VIDEO_DECODE_HW_ACCELERATION, true);
    }};

    /**
     * Set-top boxes with HiSilicon Hi3798M / bigfish boards.
     */
    private static final String DEVICE_SKYWORTH_HISILICON_HI3798M = "SKYWORTH#HISILICON-HI3798M";
    private static final HashMap HIJACK_COMMON_HISILICON_HI3798M_FEATURES = new HashMap<Long, Object>() {{
        put(VIDEO_HW_ENCODER, "OMX.hisi.video.encoder");
        put(VIDEO_HW_DECODER, "OMX.hisi.video.decoder");
        put(VIDEO_DECODE_HW_ACCELERATION, true);
    }};

    private static final String DEVICE_SKYWORTH_BIGFISH = "SKYWORTH#bigfish";
    private static final String DEVICE_HISILICON_BIGFISH = "Hisilicon#bigfish";
    private static final String DEVICE_HISENSE_HISILICON_HI3798M = "HISENSE#HISILICON-HI3798M";

    /**
     * Static fields initialise in textual order, so this map must stay below the feature maps;
     * moved above them, it would store null values and the getters would throw for every device.
     */
    private static HashMap HIJACK_DEVICES = new HashMap<String, HashMap<Long, Object>>() {{
        put(DEVICE_ZTE_CORPORATION_9280MC, HIJACK_ZTE_9280MC_FEATURES);
        put(DEVICE_ZTE_9280MC, HIJACK_ZTE_9280MC_FEATURES);
        put(DEVICE_ZTE_MM9280, HIJACK_ZTE_9280MC_FEATURES);
        put(DEVICE_ZTE_CORPORATION_MM9280, HIJACK_ZTE_9280MC_FEATURES);
        put(DEVICE_SKYWORTH_HISILICON_HI3798M, HIJACK_COMMON_HISILICON_HI3798M_FEATURES);
        put(DEVICE_SKYWORTH_BIGFISH, HIJACK_COMMON_HISILICON_HI3798M_FEATURES);
        put(DEVICE_HISILICON_BIGFISH, HIJACK_COMMON_HISILICON_HI3798M_FEATURES);
        put(DEVICE_HISENSE_HISILICON_HI3798M, HIJACK_COMMON_HISILICON_HI3798M_FEATURES);
        put(DEVICE_BENIGN_EXDROID, HIJACK_BENIGN_EXDROID_FEATURES);
    }};

    /**
     * Whether the current device has hijacked features.
     */
    public static boolean isMonster() {
        // True for any listed device regardless of the activated flag, and says nothing about
        // which features that device's map holds.
        return HIJACK_DEVICES.containsKey(DEVICE);
    }

    /**
     * These values are the feature-map keys and must stay distinct, because each one is boxed to
     * Long and containsKey tells features apart only by that value.
     */
    public static final long VIDEO_PREVIEW_FORMAT = 0;

    public static final long VIDEO_HW_ENCODER_COLOR_FORMAT = 1;

    public static final long VIDEO_HW_DECODER_COLOR_FORMAT = 2;

    public static final long VIDEO_PREVIEW_DATA_SIZE = 3;

    public static final long VIDEO_HW_ENCODER = 4;

    public static final long VIDEO_HW_DECODER = 5;

    public static final long VIDEO_ENCODE_RAW_DATA = 6;

    public static final long VIDEO_PREVIEW_SURFACE_VIEW = 7;

    public static final long VIDEO_DECODE_HW_ACCELERATION = 8;

    public static final long AUDIO_LOW_LATENCY_FEATURE = 9;

    /**
     * NOTICE: should call {@link #isMonster()} first.
     */
    public static int videoHwEncoderColorFormat() {
        // The (int) cast unboxes the stored Integer. Only the ZTE map holds this key, so on a
        // HiSilicon board this throws even though isMonster returns true.
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_HW_ENCODER_COLOR_FORMAT)) {
            throw new RuntimeException("monster can not find video hw encoder color format!");
        }
        return (int)map.get(VIDEO_HW_ENCODER_COLOR_FORMAT);
    }

    /**
     * NOTICE: should call {@link #isMonster()} first.
     */
    public static int videoHwDecoderColorFormat() {
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_HW_DECODER_COLOR_FORMAT)) {
            throw new RuntimeException("monster can not find video hw decoder color format!");
        }
        return (int)map.get(VIDEO_HW_DECODER_COLOR_FORMAT);
    }

    /**
     * NOTICE: should call {@link #isMonster()} first.
     */
    public static String videoHwEncoder() {
        // The HiSilicon, Benign and ZTE maps all hold an encoder name, so on any listed device
        // this returns that board's codec name.
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_HW_ENCODER)) {
            throw new RuntimeException("monster can not find video hw encoder!");
        }
        return (String)map.get(VIDEO_HW_ENCODER);
    }

    /**
     * NOTICE: should call {@link #isMonster()} first.
     */
    public static String videoHwDecoder() {
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_HW_DECODER)) {
            throw new RuntimeException("monster can not find video hw decoder!");
        }
        return (String)map.get(VIDEO_HW_DECODER);
    }

    /**
     * NOTICE: should call {@link #isMonster()} first.
     */
    public static int videoPreviewFormat() {
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_PREVIEW_FORMAT)) {
            throw new RuntimeException("monster can not find video preview format!");
        }
        return (int)map.get(VIDEO_PREVIEW_FORMAT);
    }

    /**
     * Only the ZTE map holds this key, where it is false; on the other listed boards this throws.
     */
    public static boolean audioLowLatencySupported() {
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(AUDIO_LOW_LATENCY_FEATURE)) {
            throw new RuntimeException("monster can not find audio low latency feature!");
        }
        return (boolean) map.get(AUDIO_LOW_LATENCY_FEATURE);
    }

    /**
     * The value is returned as stored; only the ZTE map holds this key, so other boards throw
     * here.
     */
    public static int videoPreviewDataSize() {
        Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
        if (map == null || !map.containsKey(VIDEO_PREVIEW_DATA_SIZE)) {
            throw new RuntimeException("monster can not find video preview data size!");
        }
        return (int)map.get(VIDEO_PREVIEW_DATA_SIZE);
    }

    /**
     * For example, once activated, on "ZTE#9280MC" isHijack(VIDEO_HW_ENCODER) is true, while on
     * "SKYWORTH#bigfish" isHijack(VIDEO_PREVIEW_FORMAT) is false because that map lacks the key.
     * Any exception from the lookup is printed and turns into false.
     */
    public static boolean isHijack(long feature) {
        try {
            if (activated()) {
                if (HIJACK_DEVICES.containsKey(DEVICE)) {
                    Map<Long, Object> map = (Map<Long, Object>) HIJACK_DEVICES.get(DEVICE);
                    return (map != null && map.containsKey(feature));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
