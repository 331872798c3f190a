package com.zalmebex.ndrcsharebook.utils

import android.content.res.Resources

/**
 * 尺寸转换
 */
object ConvertUtils {

    /** dp to px, rounded. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** px to sp, for TextView.textSize. */
    @JvmStatic
    fun px2sp(px: Float): Float = px / Resources.getSystem().displayMetrics.scaledDensity
}
