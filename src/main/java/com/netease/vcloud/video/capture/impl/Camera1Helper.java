/*
 * Static helpers over the legacy android.hardware.Camera API that count cameras, build descriptive
 * names of the form "Camera[Index i, Facing front/back, Orientation o]", and look cameras up by
 * index, facing or such a name. Names are not stored: each call rebuilds them from
 * Camera.getCameraInfo, so a lookup by name regenerates every name and compares strings.
 * getCameraConfigByIndex briefly opens a camera, reads its parameters, releases it and turns each
 * supported preview size into a CaptureConfig. Failures from getCameraInfo and Camera.open are
 * logged and mapped to false, null, -1 or an empty list instead of being thrown.
 */
package com.netease.vcloud.video.capture.impl;

import android.hardware.Camera;
import android.text.TextUtils;

import com.netease.vcloud.video.AbstractLog;
import com.netease.vcloud.video.capture.CaptureConfig;

import java.util.ArrayList;
import java.util.List;

public class Camera1Helper {
    private static final String TAG = "Camera1Helper_J";

    /**
     * Copies each Camera.Size's width and height into the package's Size type, keeping the input
     * order.
     */
    static List<Size> toSizeList(List<Camera.Size> sizes) {
        List<Size> ret = new ArrayList<Size>();
        for (Camera.Size size : sizes) {
            ret.add(new Size(size.width, size.height));
        }
        return ret;
    }

    /**
     * Each int[] is read as index 0 = minimum and index 1 = maximum, and the values are copied
     * unchanged, so any scaling the camera uses carries over into the FrameRateRange.
     */
    static List<CaptureConfig.FrameRateRange> toFrameRateRanges(List<int[]> fpsList) {
        List<CaptureConfig.FrameRateRange> ret = new ArrayList<>();
        for (int[] fps : fpsList) {
            ret.add(new CaptureConfig.FrameRateRange(fps[0], fps[1]));
        }
        return  ret;
    }



    /** @return the number of cameras available. */
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }


    static boolean isFrontFacing(Camera.CameraInfo info) {
       return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Return whether the camera at the given index is front facing.
     * @param index
     *              index
     * @return true if the camera is front facing, false otherwise or on error
     */
    public static boolean isFrontCamera(int index) {
        // Out-of-range indices return false here, before getCameraInfo, so they are not logged as
        // failures.
        if (index < 0 || index >= getCameraCount()) return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            AbstractLog.e(TAG, "getCameraInfo failed on index " + index + " :" + e.getMessage());
            return false;
        }
        return isFrontFacing(info);
    }
    /**
     * Return the index of camera by name.
     * @param name
     *              name of camera
     * @return index if found else -1
     */
    public static int getCameraIndexByName(String name) {
        // A null or empty name returns -1 before any camera is queried.
        if (TextUtils.isEmpty(name))
            return -1;

        if (getCameraCount() == 0)
            return -1;

        // Each index's name is rebuilt and compared with equals, so the name must match exactly,
        // orientation included. An index whose info fails yields null, which never equals the
        // name, so the loop moves on to the next index.
        for (int i = 0; i < getCameraCount(); i++) {
            String _name = getCameraNameByIndex(i);
            if (name.equals(_name))
                return i;
        }
        return -1;
    }

    /**
     * For example, index 1 facing back with orientation 90 gives "Camera[Index 1, Facing back,
     * Orientation 90]". Returns null when getCameraInfo throws.
     */
    private static String getCameraNameByIndex(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            AbstractLog.e(TAG, "getCameraInfo failed on index " + index + " :" + e.getMessage());
            return null;
        }
        return "Camera[Index " + index + ", Facing " + (isFrontFacing(info) ? "front" : "back")
                + ", Orientation " + info.orientation + "]";
    }

    /**
     * Return the camera name by facing id.
     * @param facingId
     *             Id of camera facing
     * @return  The name as "Camera[Index %index, Facing %front/back, Orientation %orientation]"
     */
    public static String getCameraNameByFacing(int facingId) {
        // One CameraInfo is reused; each getCameraInfo call overwrites its fields. The first index
        // whose facing matches wins, and getCameraNameByIndex then queries that index a second
        // time to build the name.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == facingId) {
                    return getCameraNameByIndex(i);
                }
            } catch (Exception e) {
                AbstractLog.e(TAG, "getCameraInfo() failed on index " + i + " :" + e.getMessage());
            }
        }
        // Reached when no camera has that facing or every lookup failed.
        return null;
    }

    /**
     * Return all camera names
     * @return names
     */
    public static String[] getCameraNames() {
        // Entries stay null for any index whose info could not be read.
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            names[i] = getCameraNameByIndex(i);
        }
        return names;
    }

    /**
     * Return the name for the front facing camera
     */
    public static String getNameOfFrontFacingCamera() {
        return getCameraNameByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Return the name for the back facing camera
     */
    public static String getNameOfBackFacingCamera() {
        return getCameraNameByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The camera is released in the finally block, on success as well as failure, so it is not
     * held while the configs are built from the Parameters object.
     */
    public static List<CaptureConfig> getCameraConfigByIndex(int index) {
        Camera camera = null;
        Camera.Parameters parameters = null;
        try {
            AbstractLog.i(TAG, "Opening camera with index " + index);
            camera = Camera.open(index);
            parameters = camera.getParameters();
        } catch (RuntimeException e) {
            AbstractLog.e(TAG, "Open camera failed on camera index " + index + " :" + e.getMessage());
            return new ArrayList<>();
        } finally {
            if (camera != null) {
                camera.release();
            }
        }

        List<CaptureConfig> resolutions = new ArrayList<>();
        try {
            int maxMinFps = 0;
            int maxMaxFps = 0;
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges != null) {
                // The last range in the list is applied to every size: with ranges
                // [[15000,15000],[15000,30000]] each config gets min 15000 and max 30000. If the
                // list is null both stay 0; an empty list throws in get(-1), is caught below, and
                // returns an empty result.
                int[] fpsRange = ranges.get(ranges.size() - 1);
                maxMinFps = fpsRange[0];
                maxMaxFps = fpsRange[1];
            }
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : sizes) {
                resolutions.add(new CaptureConfig(size.width, size.height,
                        maxMinFps, maxMaxFps));
            }
        } catch (Exception e) {
            // Configs added before a failure are kept and returned.
            AbstractLog.e(TAG, "getSupportedFormats() failed on camera index " + index + " :" + e.getMessage());
        }
        return resolutions;
    }

}
