/*
 * Captures video from an Android Camera1 device on its own HandlerThread and passes frames to a
 * CapturerObserver. Frames arrive either through the SurfaceTexture listener (texture mode) or as
 * byte arrays from a fixed pool of preview callback buffers. Callers must use this order:
 * initialize creates the SurfaceTexture and the camera thread, startCapture opens the camera
 * there, changeCaptureFormat and switchCamera reconfigure it, stopCapture tears it down and waits,
 * and dispose ends the thread. mIsCameraRunning controls every post to the camera thread and every
 * frame callback. The methods ending in OnCameraThread check that they run on that thread.
 */
package com.netease.vcloud.video.capture.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.netease.vcloud.video.AbstractLog;
import com.netease.vcloud.video.capture.CameraHelper;
import com.netease.vcloud.video.capture.CameraVideoCapturer;
import com.netease.vcloud.video.capture.CaptureConfig;
import com.netease.vcloud.video.capture.CapturerObserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera1Capturer implements the common logic for Camera1 Capturer
 */
public class Camera1Capturer implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, CameraVideoCapturer {
    private static final String TAG = "Camera1Capturer";
    /**
     * Limit on Camera.open tries in startCaptureOnCameraThread. The attempt counter is incremented
     * before the comparison, so with a value of 1 the first failure already reaches the limit and
     * is rethrown without a delayed retry.
     */
    private static final int MAX_OPEN_CAMERA_ATTEMPTS = 1;
    /**
     * Delay before a retried open is posted back to the camera thread. It is used only while the
     * attempt count is below MAX_OPEN_CAMERA_ATTEMPTS.
     */
    private static final int OPEN_CAMERA_DELAY_MS = 500;
    /**
     * How long stopCapture blocks its caller waiting for the camera thread to finish teardown
     * before it reports a timeout.
     */
    private static final int CAMERA_STOP_TIMEOUT_MS = 3000;

    /**
     * True from startCapture until stopCaptureOnCameraThread(true). maybePostDelayedOnCameraThread
     * refuses to post while it is false, and both frame callbacks drop frames while it is false,
     * so it controls all camera-thread work.
     */
    private final AtomicBoolean mIsCameraRunning = new AtomicBoolean();
    /**
     * Size, fps range and format currently applied to the camera. Null means no preview is
     * running, which tells startPreviewOnCameraThread whether it must stop an old preview first.
     */
    private CaptureConfig mCaptureConfig;
    /**
     * Together with mRequestedWidth and mRequestedHeight, the last requested format, stored by
     * startPreviewOnCameraThread. switchCameraOnCameraThread reopens the other camera with this
     * same request.
     */
    private int mRequestedFrameRate;
    /**
     * Fixed at construction. True delivers frames through the SurfaceTexture listener; false
     * delivers them through preview callback byte buffers.
     */
    private final boolean mIsCapturingToTexture;
    /**
     * Guards mCameraId so that the id advanced by a switch and the id used by Camera.open are read
     * together with the opened camera and its info.
     */
    private final Object mCameraIdLock = new Object();
    private Context mApplicationContext;
    private CapturerObserver mCaptureObserver = null;

    /**
     * Counts failed Camera.open calls for one startCapture. The task that startCapture posts
     * resets it to 0.
     */
    private int mOpenCameraAttempts;
    /**
     * Cleared on each camera open, so onFirstFrameAvailable fires once per open, including after a
     * switch.
     */
    private boolean mFirstFrameReported;

    /**
     * Index passed to Camera.open. It is set from the constructor flag and advanced modulo the
     * camera count on each switch.
     */
    private int mCameraId;
    private Camera mCamera;
    /**
     * Handler of the thread created in initialize. It is volatile because caller threads read it
     * to post work. checkIsOnCameraThread compares against its looper's thread.
     */
    private volatile Handler mCameraThreadHandler;
    /**
     * When non-null, preview goes to this view's holder and the SurfaceTexture is not attached to
     * the camera.
     */
    private SurfaceView mPreviewDisplay;
    private SurfaceTexture mSurfaceTexture;
    // Set on the caller thread and cleared on the camera thread, or on the caller thread when the
    // switch cannot be posted or is dropped. Write/read to this field is guarded by
    // |mPendingCameraSwitchLock|.
    private volatile boolean mPendingCameraSwitch;
    private final Object mPendingCameraSwitchLock = new Object();

    /**
     * Info for the currently opened camera, refreshed on every open. It supplies the sensor
     * orientation and facing sent with each frame.
     */
    private Camera.CameraInfo mCameraInfo;
    /**
     * Passed to the SurfaceTexture constructor as its texture name, and reported with each frame
     * as its id.
     */
    private int mSurfaceTextureId = 10;
    private Camera.AutoFocusCallback mAutoFocusCallBack;//对焦
    private int mRequestedWidth;
    private int mRequestedHeight;
    private boolean mIsNeededAutoFocus = false;
    /**
     * Rotation last computed from device rotation and camera info. It is applied with
     * setDisplayOrientation during preview setup and sent with each frame.
     */
    private int mDisplayOrientation;
    /**
     * Created lazily by setFocusArea, rebound to each newly opened camera, and destroyed and
     * nulled when capture stops.
     */
    private AreaFocus mAreaFocus;
    private final CameraVideoCapturer.CameraEventsHandler mEventsHandler;

    /**
     * When true, the preview size comes from getClosestSupportedSizeRatio instead of the plain
     * closest size.
     */
    private boolean mRatio = false;
    /**
     * Last zoom level set by setZoom, clamped to the range 0 to mMaxZoomValue when the camera
     * supports zoom.
     */
    private int mZoomValue = 0;
    private int mMaxZoomValue = 0;


    public Camera1Capturer(boolean useFrontCamera, CameraVideoCapturer.CameraEventsHandler eventsHandler, boolean
            captureToTexture) {
        // Throws if the helper reports no cameras. The front flag selects id 1, otherwise id 0. No
        // camera is opened here; that happens on the camera thread after initialize and
        // startCapture.
        if (Camera1Helper.getCameraCount() == 0) {
            throw new RuntimeException("No cameras available");
        }
        if (useFrontCamera) {
            mCameraId = 1;
        } else {
            mCameraId = 0;
        }
        this.mEventsHandler = eventsHandler;
        mIsCapturingToTexture = captureToTexture;
        AbstractLog.i("Camera1Capturer", "Camera1Capturer isCapturingToTexture : " + mIsCapturingToTexture);
    }

    @Override
    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        // Runs on the camera thread only while capture is running. Otherwise the post is refused
        // and the request is dropped without any report. No restart happens if the nearest
        // supported format equals the current one.
        maybePostOnCameraThread(new Runnable() {
            @Override
            public void run() {
                startPreviewOnCameraThread(width, height, framerate);
            }
        });
    }

    /**
     * Triggers one autofocus pass. It reads the supported focus modes first and calls autoFocus
     * only when FOCUS_MODE_AUTO is listed. Failures of either step are logged, not thrown.
     */
    private void fullScreenFocus() {
        if (!mIsCameraRunning.get()) {
            AbstractLog.e(TAG, "fullScreenFocus: Camera is stopped");
            return;
        }

        //遍历聚焦模式
        List<String> supportedFocusModes = null;
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                supportedFocusModes = parameters.getSupportedFocusModes();
            }
        } catch (Exception e) {
            AbstractLog.w(TAG, "Set Camera fullScreenFocus fail", e);
            e.printStackTrace();
        }
        if (mCamera != null && supportedFocusModes != null) {
            try {
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mCamera.autoFocus(mAutoFocusCallBack);
                }

            } catch (Exception e) {
                AbstractLog.w(TAG, "Set Camera fullScreenFocus fail", e);
            }
        }
    }

    @Override
    public void setFocusArea(float x, float y, int type) {
        // Needs initialize and an open camera. The AreaFocus is bound to the camera current at
        // creation, and startCaptureOnCameraThread rebinds it when a new camera opens.
        if (isInitialized() && mCamera != null) {
            if (mAreaFocus == null) {
                mAreaFocus = new AreaFocus(mApplicationContext);
                mAreaFocus.setCamera(mCamera);
            }
            mAreaFocus.focusAt(x, y, type);
        } else {
            AbstractLog.w(TAG, "setFocusArea failed because camera not initialized or mCamera == null");
        }

    }

    @Override
    public void setFocusAreaCallback(AreaFocusCallback callback) {
        // Takes effect only after setFocusArea has created the AreaFocus. Calls made before that,
        // or after a stop has cleared it, are lost.
        if (mAreaFocus != null) {
            mAreaFocus.setFocusCallback(callback);
        }
    }

    @Override
    public void setZoom(int zoom) {
        // Stored before the camera check, so with no camera the value is kept unclamped and
        // getCurrentZoom returns it as given.
        mZoomValue = zoom;
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                boolean isZoomSup = parameters.isZoomSupported();
                if (isZoomSup) {
                    mMaxZoomValue = parameters.getMaxZoom();
                    // Clamp example: with a max zoom of 30, a request of 45 becomes 30 and a
                    // request of -5 becomes 0.
                    if (mZoomValue > mMaxZoomValue) {
                        mZoomValue = mMaxZoomValue;
                    } else if (mZoomValue < 0) {
                        mZoomValue = 0;
                    }
                    parameters.setZoom(mZoomValue);
                    // A setParameters failure is only logged, so mZoomValue keeps the clamped
                    // value even though the camera keeps its old zoom.
                    try {
                        mCamera.setParameters(parameters);
                    } catch (Exception e) {
                        AbstractLog.w(TAG, "Camera setParameters Fail", e);
                    }
                }
            }
        } catch (Exception e) {
            AbstractLog.w(TAG, "et camera zoom para fail", e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentZoom() {
        return mZoomValue;
    }

    @Override
    public int getMaxZoom() {
        // Refreshes the cached maximum from the camera when zoom is supported. With no camera, no
        // zoom support or an exception, it returns the last cached value, which starts at 0.
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.isZoomSupported() && parameters.isSmoothZoomSupported()) {
                    mMaxZoomValue = parameters.getMaxZoom();
                } else if (parameters.isZoomSupported()) {
                    mMaxZoomValue = parameters.getMaxZoom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMaxZoomValue;
    }

    /**
     * 打开关闭闪光灯
     */
    // 0-success, 1-param error, 2-unsupport
    @Override
    public int setFlash(boolean isOpen) {
        // Returns 2 when the camera lists no flash modes or no torch mode, and 1 when reading
        // parameters throws. It returns 0 otherwise, including when there is no camera or when
        // setParameters fails and is logged.
        int errCode = 0;
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();

                //判断是否支持闪光灯
                if (supportedFlashModes == null) {
                    return 2;

                }

                if (!supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    AbstractLog.i(TAG, "not supported torchflash");
                    return 2;
                }
                // Torch mode keeps the light on continuously, which suits video, rather than
                // firing per picture.
                if (isOpen) {
                    //开启闪光灯
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    //关闭闪光灯
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    AbstractLog.w(TAG, "Camera setParameters setFlash failed", e);
                }
            }
        } catch (Exception e) {
            AbstractLog.e(TAG, "set camera flash para Fail", e);
            return 1;
        }
        return errCode;
    }


    @Override
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        // Fails at once on devices with fewer than two cameras, before the pending flag is
        // touched.
        if (Camera1Helper.getCameraCount() < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        synchronized (mPendingCameraSwitchLock) {
            // Only one switch may be queued at a time. The flag is cleared on the camera thread
            // after the switch completes, or when the switch cannot be posted or is dropped.
            if (mPendingCameraSwitch) {
                AbstractLog.e(TAG, "Ignoring camera switch request.");
                if (handler != null) {
                    handler.onCameraSwitchError("Pending camera switch already in progress.");
                }
                return;
            }
            mPendingCameraSwitch = true;
        }
        // Posting fails when capture is not running. The pending flag set above is then cleared
        // below; if it stayed set, every later switch would be rejected.
        boolean didPost = maybePostOnCameraThread(new Runnable() {
            @Override
            public void run() {
                // Order matters here. The flag is cleared only after the new camera is open, and
                // the handler then reports the facing of the camera now held in mCameraInfo.
                switchCameraOnCameraThread();
                setFocus();
                synchronized (mPendingCameraSwitchLock) {
                    mPendingCameraSwitch = false;
                }
                if (handler != null) {
                    handler.onCameraSwitchDone(Camera1Helper.isFrontFacing(mCameraInfo));
                }
            }
        });
        if (!didPost) {
            synchronized (mPendingCameraSwitchLock) {
                mPendingCameraSwitch = false;
            }
            if (handler != null) {
                handler.onCameraSwitchError("Camera is stopped.");
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        // Recomputes the rotation sent with frames but does not call setDisplayOrientation on the
        // camera. Before any camera has been opened, mCameraInfo is null and the failure is only
        // logged.
        try {
            int orientation = getDeviceOrientation();
            mDisplayOrientation = getCameraDisplayOrientation(orientation, mCameraInfo);
            AbstractLog.i(TAG, "onConfigurationChanged Camera orientation: " + mCameraInfo.orientation + " " +
                    ".Device orientation: " + orientation + " " +
                    "setDisplayOrientation: " + mDisplayOrientation);
        } catch (Exception e) {
            AbstractLog.w(TAG, "onConfigurationChanged failed", e);
        }
    }

    @Override
    public int getExposureCompensation() {
        // Like the min and max getters below, returns 0 when there is no camera or reading
        // parameters throws, so that case cannot be told apart from a real value of 0.
        try {
            return mCamera != null ? mCamera.getParameters().getExposureCompensation() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setExposureCompensation(int compensation) {
        // The value is passed through without a range check. If the camera rejects it, the
        // exception is logged and ignored. The valid range comes from getMinExposureCompensation
        // and getMaxExposureCompensation.
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setExposureCompensation(compensation);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                AbstractLog.w(TAG, "Camera setParameters setFlash failed", e);
            }
        }
    }

    @Override
    public int getMaxExposureCompensation() {
        try {
            return mCamera != null ? mCamera.getParameters().getMaxExposureCompensation() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getMinExposureCompensation() {
        try {
            return mCamera != null ? mCamera.getParameters().getMinExposureCompensation() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void switchCameraOnCameraThread() {
        // Closes the current camera without clearing the running flag or the pending tasks, so the
        // reopen below is still allowed.
        checkIsOnCameraThread();
        if (!mIsCameraRunning.get()) {
            AbstractLog.e(TAG, "switchCameraOnCameraThread: Camera is stopped");
            return;
        }
        AbstractLog.i(TAG, "switchCameraOnCameraThread");
        stopCaptureOnCameraThread(/* stopHandler= */ false);
        synchronized (mCameraIdLock) {
            // Ids cycle through all cameras: with two cameras, 0 becomes 1 and 1 becomes 0.
            mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        }
        // Reopens at the last requested format. The stop above cleared mCaptureConfig, so the new
        // preview is always fully configured.
        startCaptureOnCameraThread(mRequestedWidth, mRequestedHeight, mRequestedFrameRate);
        AbstractLog.i(TAG, "switchCameraOnCameraThread done");
    }

    @Override
    public void startCapture(final int width, final int height, final int framerate) {
        AbstractLog.i(TAG, "startCapture requested: " + width + "x" + height + "@" + framerate);
        // Checks run in order: initialize must have run, a SurfaceTexture must exist (dispose
        // releases it), and only one start may be in effect at a time.
        if (!isInitialized()) {
            throw new IllegalStateException("startCapture called in uninitialized state");
        }
        if (mSurfaceTexture == null) {
            mCaptureObserver.onCapturerStarted(false);
            if (mEventsHandler != null) {
                mEventsHandler.onCameraError("No SurfaceTexture created.");
            }
            return;
        }
        // The flag is set before posting because maybePostDelayedOnCameraThread refuses to post
        // while it is false. If posting fails, it is reset below.
        if (mIsCameraRunning.getAndSet(true)) {
            AbstractLog.e(TAG, "Camera has already been started.");
            return;
        }
        final boolean didPost = maybePostOnCameraThread(new Runnable() {
            @Override
            public void run() {
                // Resets the open-attempt counter for this start. Retries posted later by
                // startCaptureOnCameraThread keep counting from here.
                mOpenCameraAttempts = 0;
                startCaptureOnCameraThread(width, height, framerate);
            }
        });
        if (!didPost) {
            mCaptureObserver.onCapturerStarted(false);
            if (mEventsHandler != null) {
                mEventsHandler.onCameraError("Could not post task to camera thread.");
            }
            mIsCameraRunning.set(false);
        }
    }

    private void startCaptureOnCameraThread(final int width, final int height, final int framerate) {
        // Opens the camera, attaches the preview target and error callback, configures and starts
        // preview, then reports success. Any IOException or RuntimeException tears everything down
        // through stopCaptureOnCameraThread(true) and reports failure to both the observer and the
        // events handler.
        checkIsOnCameraThread();
        if (!mIsCameraRunning.get()) {
            AbstractLog.e(TAG, "startCaptureOnCameraThread: Camera is stopped");
            return;
        }
        // A non-null camera means a start already happened on this thread, so a second start task
        // is ignored.
        if (mCamera != null) {
            AbstractLog.e(TAG, "startCaptureOnCameraThread: Camera has already been started.");
            return;
        }
        mFirstFrameReported = false;
        try {
            try {
                // Opening under the id lock keeps mCameraId, the opened camera and mCameraInfo in
                // step with a concurrent switch.
                synchronized (mCameraIdLock) {
                    AbstractLog.i(TAG, "Opening camera " + mCameraId);
                    if (mEventsHandler != null) {
                        mEventsHandler.onCameraOpening(mCameraId);
                    }
                    mCamera = Camera.open(mCameraId);
                    if (mAreaFocus != null) {
                        mAreaFocus.setCamera(mCamera);
                    }
                    mCameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(mCameraId, mCameraInfo);
                }
            } catch (RuntimeException e) {
                // With MAX_OPEN_CAMERA_ATTEMPTS at 1, the count reaches the limit on the first
                // failure, so the exception goes to the outer catch.
                mOpenCameraAttempts++;
                if (mOpenCameraAttempts < MAX_OPEN_CAMERA_ATTEMPTS) {
                    AbstractLog.e(TAG, "Camera.open failed, retrying " + e.getMessage());
                    maybePostDelayedOnCameraThread(OPEN_CAMERA_DELAY_MS, new Runnable() {
                        @Override
                        public void run() {
                            startCaptureOnCameraThread(width, height, framerate);
                        }
                    });
                    return;
                }
                throw e;
            }

            // A supplied SurfaceView takes precedence. Otherwise the camera renders into the
            // SurfaceTexture created in initialize.
            if (mPreviewDisplay != null) {
                mCamera.setPreviewDisplay(mPreviewDisplay.getHolder());
                AbstractLog.i(TAG, "use display preview");
            } else {
                mCamera.setPreviewTexture(mSurfaceTexture);
                AbstractLog.i(TAG, "set surfaceTexture preview");
            }

            mCamera.setErrorCallback(mCameraErrorCallback);
            startPreviewOnCameraThread(width, height, framerate);
            // Reported only after startPreviewOnCameraThread returns, so the observer hears of
            // success once preview settings have been applied.
            mCaptureObserver.onCapturerStarted(true);
            // Registers the frame listener again in texture mode on each open; initialize already
            // set it once.
            if (mIsCapturingToTexture) {
                mSurfaceTexture.setOnFrameAvailableListener(this);
            }
        } catch (IOException | RuntimeException e) {
            // Teardown with stopHandler true clears the running flag and pending tasks, so a
            // failed start leaves the capturer stopped and ready for a new startCapture.
            AbstractLog.e(TAG, "startCapture failed " + e.getMessage());
            stopCaptureOnCameraThread(/* stopHandler= */ true);
            mCaptureObserver.onCapturerStarted(false);
            if (mEventsHandler != null) {
                mEventsHandler.onCameraError("Camera can not be started.");
            }
            return;
        }
    }

    // (Re)start preview with the closest supported format to {@code width} x {@code height} @ {@code framerate}.
    private void startPreviewOnCameraThread(int width, int height, int framerate) {
        // The request is stored before any comparison, so a later switch reuses it even when the
        // nearest format is unchanged and the method returns early.
        checkIsOnCameraThread();
        if (!mIsCameraRunning.get() || mCamera == null) {
            AbstractLog.e(TAG, "startPreviewOnCameraThread: Camera is stopped");
            return;
        }
        AbstractLog.i(TAG, "startPreviewOnCameraThread requested: " + width + "x" + height + "@" + framerate);
        mRequestedWidth = width;
        mRequestedHeight = height;
        mRequestedFrameRate = framerate;
        // Find closest supported format for |width| x |height| @ |framerate|.
        final Camera.Parameters parameters = mCamera.getParameters();

        List<CaptureConfig.FrameRateRange> ranges
                = Camera1Helper.toFrameRateRanges(parameters.getSupportedPreviewFpsRange());
        AbstractLog.i(TAG, "Supported fps ranges: " + ranges);
        List<CaptureConfig.FrameRateRange> availableRanges = new ArrayList<>();
        for (int i = 0; i < ranges.size(); i++) {
            // Camera1 fps ranges are scaled by 1000. A request of 15 keeps only ranges whose max
            // is at least 15000: [7000,7500] is dropped and [15000,30000] is kept. If no range
            // qualifies, the full list is used.
            if (ranges.get(i).max >= framerate * 1000) {
                availableRanges.add(ranges.get(i));
            }
        }
        ranges = availableRanges.isEmpty() ? ranges : availableRanges;
        AbstractLog.i(TAG, "Available fps ranges: " + ranges);
        CaptureConfig.FrameRateRange
                desiredRange
                = CameraHelper.getClosestSupportedFramerateRange(ranges, framerate);
        AbstractLog.i(TAG, "choose fps ranges: " + desiredRange);

        Size desiredSize
                = CameraHelper.getClosestSupportedSize(Camera1Helper.toSizeList(parameters.getSupportedPreviewSizes()), width,
                height);

        // In ratio mode, the ratio-based choice replaces the closest-size result computed above.
        if (mRatio) {
            desiredSize = CameraHelper.getClosestSupportedSizeRatio(Camera1Helper
                    .toSizeList(parameters.getSupportedPreviewSizes()), width, height);
        }

        final CaptureConfig
                newConfig = new CaptureConfig(desiredSize.getWidth(), desiredSize.getHeight(), desiredRange);
        // An unchanged configuration means the running preview already matches. Nothing is stopped
        // or reapplied, including the display orientation.
        if (newConfig.equals(mCaptureConfig)) {
            return;
        }
        setAdvancedCameraParameters(parameters);
        // A max of 0 or less skips setPreviewFpsRange and leaves the camera's current fps range.
        if (newConfig.framerate.max > 0) {
            parameters.setPreviewFpsRange(newConfig.framerate.min, newConfig.framerate.max);
        }
        parameters.setPreviewSize(desiredSize.getWidth(), desiredSize.getHeight());
        // Preview format matters only for byte-buffer delivery. In texture mode the camera's
        // default is kept.
        if (!mIsCapturingToTexture) {
            parameters.setPreviewFormat(newConfig.imageFormat());
        }
        // Picture size is for taking pictures and not for preview/video, but it is set anyway.
        final Size pictureSize
                = CameraHelper.getClosestSupportedSize(Camera1Helper.toSizeList(parameters.getSupportedPictureSizes()),
                width, height);
        parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        // Temporarily stop preview if it's already running
        if (mCaptureConfig != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
        }
        AbstractLog.i(TAG, "Start capturing: " + newConfig);
        mCaptureConfig = newConfig;
        mCamera.setParameters(parameters);

        int orientation = getDeviceOrientation();
        mDisplayOrientation = getCameraDisplayOrientation(orientation, mCameraInfo);
        AbstractLog.i(TAG, "Camera orientation: " + mCameraInfo.orientation + " " +
                ".Device orientation: " + orientation + " " +
                "setDisplayOrientation: " + mDisplayOrientation);
        mCamera.setDisplayOrientation(mDisplayOrientation);
        if (!mIsCapturingToTexture) {
            // Builds the byte-mode pool: NUMBER_OF_CAPTURE_BUFFERS arrays of frameSize bytes, each
            // keyed in mQueuedBuffers by its array. This lets onPreviewFrame recognise arrays the
            // camera returns; each one is queued again after delivery.
            mQueuedBuffers.clear();
            final int frameSize = newConfig.frameSize();
            for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; ++i) {
                final ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
                mQueuedBuffers.put(buffer.array(), buffer);
                mCamera.addCallbackBuffer(buffer.array());
            }
            mCamera.setPreviewCallbackWithBuffer(this);
        }
        mCamera.startPreview();
        // onSensorResume and onSensorStop bracket preview start and stop; both bodies are empty
        // here.
        onSensorResume();
        AbstractLog.i(TAG, "Start capturing done");
    }

    private void setAdvancedCameraParameters(Camera.Parameters parameters) {
        // Applies each default only when the device lists it: flash off, auto white balance,
        // continuous-video focus, auto antibanding and video stabilisation. Because this runs on
        // every format change, a torch turned on with setFlash is switched off by a later
        // reconfiguration.
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            AbstractLog.i(TAG, "set flash mode off");
        }

        List<String> whites = parameters.getSupportedWhiteBalance();
        if (whites != null && whites.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            AbstractLog.i(TAG, "set white balance auto");
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            AbstractLog.i(TAG, "set focus mode continuous-video");
        }
        List<String> bandings = parameters.getSupportedAntibanding();
        if (bandings != null && bandings.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            AbstractLog.i(TAG, "set anti banding auto");
        }

        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
            AbstractLog.i(TAG, "set video stabilization true");
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        // Blocks the caller until the camera thread finishes teardown or CAMERA_STOP_TIMEOUT_MS
        // passes. On timeout it logs the camera thread's stack and reports an error;
        // onCapturerStopped is sent in both cases. Called from the camera thread itself, it would
        // wait the full timeout, because the teardown task cannot run until it returns.
        AbstractLog.i(TAG, "stopCapture");

        final CountDownLatch stopLatch = new CountDownLatch(1);
        final boolean didPost = maybePostOnCameraThread(new Runnable() {
            @Override
            public void run() {
                stopCaptureOnCameraThread(true /* stopHandler */);
                stopLatch.countDown();
            }
        });
        // The post is refused when capture is not running, so stopping twice returns early without
        // notifying the observer again.
        if (!didPost) {
            AbstractLog.e(TAG, "Calling stopCapture() for already stopped camera.");
            return;
        }
        if (!stopLatch.await(CAMERA_STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            AbstractLog.e(TAG, "Camera stop timeout");
            printStackTrace();
            if (mEventsHandler != null) {
                mEventsHandler.onCameraError("Camera stop timeout");
            }
        }
        mCaptureObserver.onCapturerStopped();
        AbstractLog.i(TAG, "stopCapture done");
    }

    private void stopCaptureOnCameraThread(boolean stopHandler) {
        // With stopHandler true, ends the session: clears the running flag, removes every task
        // posted with this object as token (open retries, switches, format changes) and clears the
        // pending switch. With false, as a switch uses it, only the camera is closed. In both
        // cases preview stops, the pool and config are cleared, AreaFocus is destroyed, the camera
        // is released and onCameraClosed is sent.
        checkIsOnCameraThread();
        AbstractLog.i(TAG, "stopCaptureOnCameraThread");
        if (stopHandler) {
            mIsCameraRunning.set(false);
            // Remove all pending Runnables posted from |this|.
            mCameraThreadHandler.removeCallbacksAndMessages(Camera1Capturer.this);
            // Tasks posted by onFrameAvailable carry no token and are not removed here. They see
            // the cleared running flag instead.
            synchronized (mPendingCameraSwitchLock) {
                mPendingCameraSwitch = false;
            }
        }
        AbstractLog.i(TAG, "Stop preview.");
        if (mCamera != null) {
            // Preview teardown errors are logged so that releasing the camera below still happens.
            try {
                onSensorStop();
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.setPreviewTexture(null);
            } catch (Exception e) {
                AbstractLog.e(TAG, "stopPreview failed " + e.getMessage());
            }
        }
        mQueuedBuffers.clear();
        // Clearing the config makes the next startPreviewOnCameraThread configure and start
        // preview without trying to stop one first.
        mCaptureConfig = null;

        AbstractLog.i(TAG, "Release camera.");
        if (mAreaFocus != null) {
            mAreaFocus.destory();
            mAreaFocus = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (mEventsHandler != null) {
            mEventsHandler.onCameraClosed();
        }
        AbstractLog.i(TAG, "stopCaptureOnCameraThread done");
    }

    @Override
    public void initialize(Context applicationContext, CapturerObserver capturerObserver, SurfaceView previewDisplay) {
        // Must run once before startCapture. It throws on null arguments or on a second call. It
        // creates the SurfaceTexture and the camera HandlerThread that every later camera
        // operation is posted to.
        AbstractLog.i(TAG, "initialize");
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext not set.");
        }
        if (capturerObserver == null) {
            throw new IllegalArgumentException("frameObserver not set.");
        }
        if (isInitialized()) {
            throw new IllegalStateException("Already initialized");
        }
        mApplicationContext = applicationContext;
        mCaptureObserver = capturerObserver;
        mSurfaceTexture = new SurfaceTexture(getExternalOESTextureID());
        if (mIsCapturingToTexture) {
            mSurfaceTexture.setOnFrameAvailableListener(this);
        }
        mPreviewDisplay = previewDisplay;
        // The thread lives until dispose quits its looper. stopCapture leaves it running, so
        // capture can start again.
        HandlerThread cameraThread = new HandlerThread("Camera1CaptureThread");
        cameraThread.start();
        mCameraThreadHandler = new Handler(cameraThread.getLooper());
        mAutoFocusCallBack = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (!success) {
                    AbstractLog.w(TAG, "Camera focusCallBack success false");
                }
            }
        };
    }

    @Override
    public void setCallbackBufferNum(int num) {
        // Takes effect at the next preview configuration. Buffers already queued are not changed.
        NUMBER_OF_CAPTURE_BUFFERS = num;
    }

    @Override
    public void setSupportedSizeRatio(boolean ratio) {
        mRatio = ratio;
    }

    private int getExternalOESTextureID() {
        return mSurfaceTextureId;
    }

    @Override
    public android.graphics.SurfaceTexture getCameraTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void dispose() {
        // Quits the camera looper, so onFrameAvailable then drops frames. It then releases the
        // SurfaceTexture, after which startCapture reports failure through the observer.
        mAutoFocusCallBack = null;
        mCameraThreadHandler.getLooper().quit();
        releaseSurfaceTexture();
        AbstractLog.i(TAG, "dispose");
    }

    private void releaseSurfaceTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            AbstractLog.i(TAG, "releaseSurfaceTexture done");
        }
    }

    private boolean isInitialized() {
        // Depends only on the context and observer stored by initialize. dispose does not reset
        // them, so initialize cannot be called again on the same object.
        return mApplicationContext != null && mCaptureObserver != null;
    }

    private boolean maybePostOnCameraThread(Runnable runnable) {
        return maybePostDelayedOnCameraThread(0 /* delayMs */, runnable);
    }

    private boolean maybePostDelayedOnCameraThread(int delayMs, Runnable runnable) {
        // Tasks are posted with this object as token so stopCaptureOnCameraThread can remove them
        // all at once. Returns false when there is no handler, capture is not running, or the
        // looper refuses the task.
        return mCameraThreadHandler != null && mIsCameraRunning.get()
                && mCameraThreadHandler.postAtTime(
                runnable, this, SystemClock.uptimeMillis() + delayMs);
    }

    private void checkIsOnCameraThread() {
        // Throws when called off the camera thread, but only logs when the handler does not exist
        // yet.
        if (mCameraThreadHandler == null) {
            AbstractLog.e(TAG, "Camera is not initialized - can't check thread.");
        } else if (Thread.currentThread() != mCameraThreadHandler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    /**
     * Number of preview buffers allocated in byte mode; setCallbackBufferNum changes it.
     */
    private int NUMBER_OF_CAPTURE_BUFFERS = 3;
    /**
     * Maps each array given to the camera to its wrapping buffer. byte[] uses identity equality,
     * so only arrays allocated here are found.
     */
    private final Map<byte[], ByteBuffer> mQueuedBuffers = new HashMap<>();

    private int getDeviceOrientation() {
        // Converts the display's Surface rotation constant to degrees, treating unknown values as
        // 0.
        int orientation = 0;
        WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                orientation = 0;
                break;
        }
        return orientation;
    }


    private int getCameraDisplayOrientation(int degrees, Camera.CameraInfo info) {
        // Front cameras mirror, so the sum is inverted: sensor 270 with device 90 gives
        // (270+90)%360 = 0, then (360-0)%360 = 0. Back cameras subtract: sensor 90 with device 270
        // gives (90-270+360)%360 = 180.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


    /**
     * Camera1 reports asynchronous errors here. The camera is not closed; the message only goes to
     * the events handler.
     */
    private final Camera.ErrorCallback mCameraErrorCallback =
            new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    String errorMessage;
                    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                        errorMessage = "Camera server died!";
                    } else {
                        errorMessage = "Camera error: " + error;
                    }
                    AbstractLog.e(TAG, errorMessage);
                    if (mEventsHandler != null) {
                        mEventsHandler.onCameraError(errorMessage);
                    }
                }
            };

    private void printStackTrace() {
        // Logs the camera thread's current stack. stopCapture calls it on timeout to show where
        // that thread is blocked.
        Thread cameraThread = null;
        if (mCameraThreadHandler != null) {
            cameraThread = mCameraThreadHandler.getLooper().getThread();
        }
        if (cameraThread != null) {
            final StackTraceElement[] cameraStackTraces = cameraThread.getStackTrace();
            if (cameraStackTraces.length > 0) {
                AbstractLog.i(TAG, "Camera1Capturer stacks trace:");
                for (StackTraceElement stackTrace : cameraStackTraces) {
                    AbstractLog.i(TAG, stackTrace.toString());
                }
            }
        }
    }

    // Camera callback, will be called on Handler thread(camera1 thread)
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Byte-mode delivery. Frames that arrive after stop, or in arrays not from the current
        // pool, are dropped and not given back to the camera. Otherwise the frame goes to the
        // observer with the current config and orientations.
        checkIsOnCameraThread();
        if (!mIsCameraRunning.get()) {
            AbstractLog.e(TAG, "onPreviewFrame: Camera is stopped");
            return;
        }
        ByteBuffer theChosenBuffer = mQueuedBuffers.get(data);
        if (theChosenBuffer == null) {
            AbstractLog.w(TAG, "onPreviewFrame: data is not in queuedBuffer");
            return;
        }

        if (mCamera != camera) {
            throw new RuntimeException("Unexpected camera in callback!");
        }
        if (mEventsHandler != null && !mFirstFrameReported) {
            mEventsHandler.onFirstFrameAvailable();
            mFirstFrameReported = true;
        }
        mCaptureObserver.onByteBufferFrameCaptured(mSurfaceTextureId,
                data,
                mCaptureConfig,
                mCameraInfo.orientation,
                mDisplayOrientation,
                Camera1Helper.isFrontFacing(mCameraInfo),
                SystemClock.elapsedRealtime());
        // The array is queued again only after the observer returns. From then on, the camera may
        // overwrite it with a later frame.
        camera.addCallbackBuffer(data);
    }

    // SurfaceTexture callback, the frame is handled on the camera thread
    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Texture-mode delivery. Handling is posted to the camera thread whenever that thread is
        // alive. After stop, updateTexImage takes the pending frame and any exception is ignored.
        // Otherwise the observer receives the SurfaceTexture with the current size and
        // orientations.
        if (null != mCameraThreadHandler && null != mCameraThreadHandler.getLooper()
                && mCameraThreadHandler.getLooper().getThread().isAlive()) {
            mCameraThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCameraRunning.get()) {
                        AbstractLog.e(TAG, "onTextureFrameAvailable: Camera is stopped");
                        try {
                            surfaceTexture.updateTexImage();
                        } catch (java.lang.Exception e) {
                        }

                        return;
                    }
                    // Shares mFirstFrameReported with onPreviewFrame, so the first-frame event
                    // fires once per open in either mode.
                    if (mEventsHandler != null && !mFirstFrameReported) {
                        mEventsHandler.onFirstFrameAvailable();
                        mFirstFrameReported = true;
                    }
                    mCaptureObserver.onTextureFrameCaptured(mSurfaceTextureId,
                            surfaceTexture,
                            mCaptureConfig.width,
                            mCaptureConfig.height,
                            mCameraInfo.orientation,
                            mDisplayOrientation,
                            Camera1Helper.isFrontFacing(mCameraInfo),
                            SystemClock.elapsedRealtime());

                }
            });
        } else {
            AbstractLog.w(TAG, "onTextureFrameAvailable: Camera is stopped and mCameraThreadHandler exit");
        }
    }

    private void onSensorStop() {
    }

    private void onSensorResume() {
    }


    @Override
    public void setFocus() {

    }

    @Override
    public void setAutoFocus(boolean needed) {

    }
}
