// Stand-in of the ImagePicker library (com.lcw.library.imagepicker), written from the app's calls.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

/** Loads the picker's thumbnails and previews; the app hands in its own (Glide based). */
public interface ImageLoader extends Serializable {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
