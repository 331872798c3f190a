/*
 * Stand-in of the NetEase live-stream video SDK's GPUImageFilter (no registry serves that SDK), written
 * from what advanced/NatureFilter and advanced/BrooklynFilter use. The GL renderer is not rebuilt: no
 * program is compiled (id 0), nothing draws, and draw tasks and uniforms are dropped.
 */
package com.netease.vcloud.video.effect.vcloud.advanced.gpuimage;

import android.content.Context;

public class GPUImageFilter {
    protected Context mContext;
    protected int mProgramId;
    protected int mStrengthLocation;

    public GPUImageFilter(String vertexShader, String fragmentShader, Context context) {
        mContext = context;
    }

    public int getProgram() {
        return mProgramId;
    }

    public void setFilterLevel(float level) {
    }

    protected void onInit() {
    }

    protected void onInitialized() {
    }

    protected void onDestroy() {
    }

    protected void bindInputTextures() {
    }

    protected void unbindInputTextures() {
    }

    protected void runOnDraw(Runnable runnable) {
    }

    protected void setFloat(int location, float value) {
    }
}
