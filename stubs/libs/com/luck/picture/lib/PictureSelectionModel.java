// Stand-in of the PictureSelector 2.x library (com.luck.picture.lib), written from the app's calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * The options of one selection; forResult starts it. Options about the library's own picker
 * screens (theme, previews, camera tile, gif, crop frame and grid, click sound, list image size,
 * preselected items) have no counterpart in the system picker and are accepted as they are.
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final PictureSelectionConfig mConfig = PictureSelectionConfig.getInstance();

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mConfig.reset(activity.getApplicationContext(), camera);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mConfig.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        mConfig.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mConfig.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        mConfig.compress = compress;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        mConfig.aspectRatioX = aspectRatioX;
        mConfig.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        return this;
    }

    /** The file type of the cropped image (".png" or a JPEG suffix). */
    public PictureSelectionModel imageFormat(String suffixType) {
        mConfig.imageFormat = suffixType;
        return this;
    }

    /** Images at most this many KB are not compressed again. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        mConfig.minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    /** Opens the system camera or picker for an image; the result comes back with requestCode. */
    public void forResult(int requestCode) {
        Intent intent;
        if (mConfig.camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File file = PictureSelector.newFile(mConfig.context, ".jpg");
                Uri uri = FileProvider.getUriForFile(mConfig.context, mConfig.context.getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mConfig.cameraFile = file;
            } catch (Exception e) {
                // No FileProvider for the cache folder: the camera hands back a thumbnail instead.
                mConfig.cameraFile = null;
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                    mConfig.selectionMode != PictureConfig.SINGLE && mConfig.maxSelectNum > 1);
        }
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("PictureSelector", "no activity to pick an image", e);
        }
    }
}
