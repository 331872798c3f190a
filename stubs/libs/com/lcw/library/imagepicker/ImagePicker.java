// Stand-in of the ImagePicker library (com.lcw.library.imagepicker), written from the app's calls.
package com.lcw.library.imagepicker;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The settings of the next ImagePickerActivity: its title, whether images and/or videos are
 * offered, and how many may be picked. The activity answers with the picked files' paths in
 * the extra EXTRA_SELECT_IMAGES.
 */
public final class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";
    private static final ImagePicker INSTANCE = new ImagePicker();

    private String mTitle;
    private boolean mShowImage = true;
    private boolean mShowVideo = true;
    private int mMaxCount = 1;
    private ImageLoader mImageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        mTitle = title;
        return this;
    }

    /** The system picker offers its own camera where it has one. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        mShowImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        mShowVideo = showVideo;
        return this;
    }

    /** The system picker gives images and videos together only when both are shown. */
    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isShowImage() {
        return mShowImage;
    }

    public boolean isShowVideo() {
        return mShowVideo;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
