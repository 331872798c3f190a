/*
 * Cuts images to a circle with circleCrop. A fixed ID gives the transformation a stable identity,
 * so Glide can reuse results it has already cached.
 */
package com.zalmebex.ndrcsharebook.utils.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 圆形图片: the centred square of the image, cut to a circle.
 */
class GlideCircleTransform(context: Context) : BitmapTransformation() {

    companion object {
        private const val ID = "com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Hashing only the constant ID bytes gives every instance the same disk cache key.
        messageDigest.update(ID_BYTES)
    }

    /**
     * Equality by type alone, together with a hashCode taken from the same ID, makes Glide treat
     * any two instances as one transformation.
     */
    override fun equals(other: Any?): Boolean = other is GlideCircleTransform

    override fun hashCode(): Int = ID.hashCode()
}
