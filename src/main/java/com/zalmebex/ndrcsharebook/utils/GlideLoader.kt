package com.zalmebex.ndrcsharebook.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lcw.library.imagepicker.utils.ImageLoader
import com.zalmebex.ndrcsharebook.app.BaseApplication

/**
 * Glide for the image picker: square thumbnails in the grid, the whole picture in the preview.
 */
class GlideLoader : ImageLoader {

    override fun loadImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).apply(RequestOptions().centerCrop()).into(imageView)
    }

    override fun loadPreImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).into(imageView)
    }

    override fun clearMemoryCache() {
        Glide.get(BaseApplication.mContext).clearMemory()
    }
}
