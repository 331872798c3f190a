/*
 * Records one video from the camera and hands its path back to the caller. The camera opens only
 * when the preview surface exists and the screen is resumed: surfaceCreated and onResume both call
 * openCamera, which skips while either condition is missing or the camera is already open. A tap
 * on tvRecord starts a recording while recorder is null and stops it otherwise, so recorder also
 * serves as the recording flag. onPause drops an unfinished recording, deletes its file and frees
 * the camera.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import java.io.File

/**
 * 录制视频：相机预览，点 "录制" 开始、点 "完成" 停止，以 RESULT_OK 返回
 * "selectItems"（只含这段视频的路径，与选择视频时的返回相同）。
 */
class CustomRecordActivity : BaseNoMVPActivity(), SurfaceHolder.Callback {
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var holder: SurfaceHolder? = null
    private var outFile: File? = null
    private lateinit var tvRecord: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_record)
        findViewById<TextView>(R.id.view_back)?.setOnClickListener { finish() }
        tvRecord = findViewById(R.id.tv_record)
        tvRecord.setOnClickListener { if (recorder == null) startRecord() else stopRecord() }
        findViewById<SurfaceView>(R.id.surface_view).holder.addCallback(this)
    }

    private fun openCamera() {
        if (camera != null || holder == null) return
        try {
            camera = Camera.open()
            camera?.apply {
                // Turns the preview by 90 degrees for the portrait screen; setOrientationHint(90)
                // gives the saved file the same rotation.
                setDisplayOrientation(90)
                setPreviewDisplay(holder)
                startPreview()
            }
        } catch (e: Exception) {
            // Any failure frees whatever was opened and leaves camera null, so a later resume or
            // surface can try again.
            ToastUtil.showToast("无法打开相机")
            releaseCamera()
        }
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun startRecord() {
        val cam = camera ?: return
        val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir
        val file = File(dir, "record_${System.currentTimeMillis()}.mp4")
        val mr = MediaRecorder()
        try {
            // The camera is unlocked so that MediaRecorder can drive it. On failure it is locked
            // again, so the preview stays with this screen.
            cam.unlock()
            mr.setCamera(cam)
            mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            mr.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            // setProfile has to follow both source calls, because it also sets the output format
            // and the encoders.
            mr.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH))
            mr.setOrientationHint(90)
            mr.setOutputFile(file.absolutePath)
            mr.setPreviewDisplay(holder?.surface)
            mr.prepare()
            mr.start()
        } catch (e: Exception) {
            mr.release()
            cam.lock()
            ToastUtil.showToast("录制失败")
            return
        }
        // The state is stored only after start succeeds, so a failed start leaves the screen idle
        // with the button still reading "录制".
        recorder = mr
        outFile = file
        tvRecord.text = "完成"
    }

    private fun stopRecord() {
        val mr = recorder ?: return
        recorder = null
        var ok = true
        try {
            mr.stop()
        } catch (e: RuntimeException) {
            // Stopped before any frame was written: there is no video.
            ok = false
        }
        mr.release()
        camera?.lock()
        tvRecord.text = "录制"
        val file = outFile
        if (ok && file != null && file.exists()) {
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(file.absolutePath)))
            finish()
        } else {
            // When stop fails or the file is missing, whatever was written is deleted and the
            // screen stays open for another try.
            file?.delete()
            ToastUtil.showToast("录制时间太短")
        }
    }

    override fun onPause() {
        if (recorder != null) {
            recorder?.release()
            recorder = null
            outFile?.delete()
            tvRecord.text = "录制"
        }
        releaseCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.holder = null
    }
}
