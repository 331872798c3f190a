// Stand-in of the PictureSelector 2.x library (com.luck.picture.lib), written from the app's calls.
package com.luck.picture.lib.config;

import android.content.Context;

import java.io.File;

/** The settings of the running selection, kept from forResult until the result is read. */
public final class PictureSelectionConfig {
    private static final PictureSelectionConfig INSTANCE = new PictureSelectionConfig();

    public Context context;
    public boolean camera;
    public int maxSelectNum;
    public int selectionMode;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean compress;
    public int minimumCompressSize;
    public String imageFormat;
    /** Where the camera was asked to write its photo (null: it hands back a thumbnail). */
    public File cameraFile;

    private PictureSelectionConfig() {
        reset(null, false);
    }

    public static PictureSelectionConfig getInstance() {
        return INSTANCE;
    }

    public void reset(Context appContext, boolean openCamera) {
        context = appContext;
        camera = openCamera;
        maxSelectNum = 9;
        selectionMode = 2;
        enableCrop = false;
        aspectRatioX = 0;
        aspectRatioY = 0;
        compress = false;
        minimumCompressSize = 100;
        imageFormat = ".jpeg";
        cameraFile = null;
    }
}
