// Stand-in of the PictureSelector 2.x library (com.luck.picture.lib), written from the app's calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images through the system: the gallery is the system's content picker, the camera the
 * system camera app; both answer the calling activity's onActivityResult with the request code
 * given to forResult. obtainMultipleResult then copies what was picked into the app's cache, and
 * crops it to the aspect ratio and compresses it when the selection asked for that.
 */
public final class PictureSelector {
    private static final String TAG = "PictureSelector";
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The mimeType argument is ignored, and openCamera ignores it too, so every selection here is
     * image-only, while the library also picks video or audio for other types.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, true);
    }

    /** The images picked, as read from the result Intent (empty when nothing was picked). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // In the library this reads the LocalMedia list that its own picker screen put into the
        // Intent; here it reads the URIs or camera output the system handed back and copies them
        // into the cache, so getPath gives a cache copy rather than the original file's path.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        List<LocalMedia> result = new ArrayList<>();
        Context context = config.context;
        if (context == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < config.maxSelectNum; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            if (uris.isEmpty() && config.cameraFile != null && config.cameraFile.length() > 0) {
                result.add(process(config, config.cameraFile));
            } else if (uris.isEmpty() && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                File file = newFile(context, ".png");
                write(data.getParcelableExtra("data"), file, 100);
                result.add(process(config, file));
            }
            for (Uri uri : uris) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        context.getContentResolver().getType(uri));
                File file = newFile(context, "." + (extension == null ? "jpg" : extension));
                copy(context.getContentResolver().openInputStream(uri), file);
                result.add(process(config, file));
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read the picked image", e);
        }
        config.cameraFile = null;
        return result;
    }

    private static LocalMedia process(PictureSelectionConfig config, File source) throws IOException {
        LocalMedia media = new LocalMedia(source.getPath());
        String current = source.getPath();
        // Cropping here is an automatic centred cut to the aspect ratio with no crop screen,
        // unlike the library, which lets the user crop in its uCrop screen.
        if (config.enableCrop) {
            Bitmap bitmap = decode(current);
            if (bitmap != null) {
                File cut = newFile(config.context, ".png".equalsIgnoreCase(config.imageFormat) ? ".png" : ".jpg");
                write(centerCrop(bitmap, config.aspectRatioX, config.aspectRatioY), cut, 95);
                media.setCutPath(cut.getPath());
                current = cut.getPath();
            }
        }
        if (config.compress) {
            if (new File(current).length() <= config.minimumCompressSize * 1024L) {
                media.setCompressPath(current);
            } else {
                // Compression here is a downscale and JPEG re-encode at quality 80, in place of
                // the library's Luban compression.
                Bitmap bitmap = decode(current);
                if (bitmap != null) {
                    File compressed = newFile(config.context, ".jpg");
                    write(bitmap, compressed, 80);
                    media.setCompressPath(compressed.getPath());
                }
            }
        }
        return media;
    }

    /** Decodes the image at most 1280 px on its longer side, turned upright by its EXIF orientation. */
    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred part of bitmap with width:height = x:y (all of it if x or y is 0). */
    private static Bitmap centerCrop(Bitmap bitmap, int x, int y) {
        if (x <= 0 || y <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((long) w * y > (long) h * x) {
            w = (int) ((long) h * x / y);
        } else {
            h = (int) ((long) w * y / x);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                Math.max(1, w), Math.max(1, h));
    }

    static File newFile(Context context, String suffix) throws IOException {
        File dir = new File(context.getCacheDir(), "PictureSelector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, "IMG_" + System.nanoTime() + suffix);
    }

    private static void write(Bitmap bitmap, File file, int quality) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    quality, out);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        if (in == null) {
            throw new IOException("no content");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
