/*
 * Runs the camera preview on a SurfaceView and decodes one frame at a time. Each frame is
 * requested with a one-shot preview callback and decoded on the decode HandlerThread. The outcome
 * is posted back through handler to the main thread: text goes to the subclass's finishWithResult,
 * a miss requests the next frame. The camera opens once the surface exists and the activity is
 * resumed, whichever comes last, and closes on pause and destroy.
 */
package com.zalmebex.ndrcsharebook.view.qrcode;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalmebex.ndrcsharebook.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面：相机预览的每一帧交给 ZXing 解码（二维码和图书条形码），解出的文字交给
 * finishWithResult。After a result the scan pauses until restartPreview() is called.
 * getHandler() is non-null while the camera is open.
 */
public abstract class CaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView previewView;
    private View backIbtn;
    private TextView tvHint;
    private TextView tvFinishScan;
    private Camera camera;
    private Handler handler;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        backIbtn = findViewById(R.id.back_ibtn);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvFinishScan = (TextView) findViewById(R.id.tv_finish_scan);
        // No POSSIBLE_FORMATS hint is given, so MultiFormatReader tries its default formats; the
        // hints are set once and reused by every decodeWithState call.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        // The decode thread lives from onCreate to onDestroy, so it survives pause and resume
        // while the camera does not.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        previewView.getHolder().addCallback(this);
    }

    protected abstract void finishWithResult(String result);

    public Handler getHandler() {
        return handler;
    }

    public View getBackIbtn() {
        return backIbtn;
    }

    public TextView getTv_hint() {
        return tvHint;
    }

    public TextView getTv_finish_scan() {
        return tvFinishScan;
    }

    /** Scans again after a result. */
    public void restartPreview() {
        if (camera == null) return;
        camera.startPreview();
        // One-shot means one frame per call; scanning continues only because a failed decode
        // registers the callback again.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the surface does not exist yet and surfaceCreated opens the camera; after
        // a pause with the surface intact, this reopens it. openCamera ignores a second call.
        if (hasSurface) openCamera(previewView.getHolder());
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        decodeThread.quit();
        super.onDestroy();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) return;
        try {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera; handler then
            // stays null and nothing is scanned.
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The screen is portrait, the sensor landscape.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Created on the main thread, where lifecycle and surface callbacks run, so decode
            // results are posted there.
            handler = new Handler();
            restartPreview();
        } catch (Exception e) {
            closeCamera();
            tvHint.setText("无法打开相机");
        }
    }

    private void closeCamera() {
        // Cleared first so a frame already being decoded finds no handler and its result is
        // dropped.
        handler = null;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is read here so the decode thread never touches the Camera object.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                Handler main = handler;
                if (main == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have paused between posting and running; the result is
                        // then dropped.
                        if (camera == null) return;
                        if (text != null) {
                            finishWithResult(text);
                        } else {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /** Decodes the luminance plane of an NV21 frame, turned upright for the portrait screen. */
    private String decode(byte[] data, int width, int height) {
        // Only the first width×height bytes, the luminance plane, are read. The image turns 90°
        // clockwise: a 640×480 frame becomes 480 wide and 640 tall, and pixel (x, y) moves to
        // column height−1−y of row x.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after every frame, found or not; a miss arrives as an exception and returns
            // null.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface lets onResume know whether it can open the camera itself; surfaceDestroyed
        // only clears it, and closing is left to onPause.
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
