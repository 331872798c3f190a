package com.zalmebex.ndrcsharebook.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST

/**
 * 工具类
 */
class Utils {

    /**
     * The token suffix of every request URL: "&token=" and the logged-in user's token (nothing
     * after "=" when nobody is logged in).
     */
    fun getToken(): String = "&token=" + (CONST.userInfo?.token ?: "")

    @get:JvmName("tokenValue")
    val token: String
        get() = getToken()

    companion object {

        /**
         * True when the text is present: not null, not blank and not the word "null".
         */
        fun isTextNull(text: CharSequence?): Boolean =
                text != null && text.isNotBlank() && text.toString().trim() != "null"

        /** A new, empty map of request fields. */
        fun getParams(): HashMap<String, String> = HashMap()

        @get:JvmName("paramsValue")
        val params: HashMap<String, String>
            get() = getParams()

        /** Screen width in px. */
        fun getWinWidth(): Int = BaseApplication.mContext.resources.displayMetrics.widthPixels

        @get:JvmName("winWidthValue")
        val winWidth: Int
            get() = getWinWidth()

        /** Screen height in px. */
        fun getWinHeight(): Int = BaseApplication.mContext.resources.displayMetrics.heightPixels

        @get:JvmName("winHeightValue")
        val winHeight: Int
            get() = getWinHeight()

        /** The installed versionCode, as a decimal string. */
        val version: String
            get() {
                val context = BaseApplication.mContext
                @Suppress("DEPRECATION")
                return context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            }

        fun hideKey(view: View?) {
            if (view == null) return
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /** True when the text is one or more decimal digits. */
        fun isNum(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }

        fun isEmail(text: String?): Boolean =
                text != null && Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matches(text.trim())

        /**
         * The drawable redrawn as a bitmap of width x height px, so that it keeps that size as a
         * compound drawable.
         */
        fun zoomDrawable(drawable: Drawable, width: Int, height: Int): Drawable {
            val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width.coerceAtLeast(1)
            val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val oldBounds = drawable.copyBounds()
            drawable.setBounds(0, 0, w, h)
            drawable.draw(canvas)
            drawable.bounds = oldBounds
            val scaled = Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
            return BitmapDrawable(BaseApplication.mContext.resources, scaled)
        }

        fun convertDpToPixelInt(context: Context, dp: Float): Int =
                (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        fun changeFromHtml(html: String?): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(html ?: "")
            }
        }

        /**
         * Lets go of a destroyed screen that the input method manager still holds in its view
         * fields.
         */
        fun fixInputMethodManagerLeak(context: Context?) {
            if (context == null) return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
            for (name in arrayOf("mCurRootView", "mServedView", "mNextServedView")) {
                try {
                    val field = InputMethodManager::class.java.getDeclaredField(name)
                    if (!field.isAccessible) field.isAccessible = true
                    val view = field.get(imm) as? View ?: continue
                    if (view.context === context) {
                        field.set(imm, null)
                    } else {
                        break
                    }
                } catch (t: Throwable) {
                    // The field is not there on this platform version.
                }
            }
        }
    }
}
