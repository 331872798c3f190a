package com.zalmebex.ndrcsharebook.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * adjustResize does nothing in a full-screen or immersive window: this shrinks the content view to
 * the part of the window the soft keyboard leaves visible, and gives it back its height when the
 * keyboard closes.
 */
class AndroidBug5497Workaround private constructor(private val content: View) {

    companion object {
        fun assistActivity(activity: Activity) {
            val child = activity.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0) ?: return
            AndroidBug5497Workaround(child)
        }
    }

    private var usableHeightPrevious = 0

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener { resizeContent() }
    }

    private fun resizeContent() {
        val frame = Rect()
        content.getWindowVisibleDisplayFrame(frame)
        val usableHeight = frame.bottom
        if (usableHeight == usableHeightPrevious) return
        usableHeightPrevious = usableHeight
        val fullHeight = content.rootView.height
        val params = content.layoutParams ?: return
        params.height = if (fullHeight - usableHeight > fullHeight / 4) usableHeight
                        else ViewGroup.LayoutParams.MATCH_PARENT
        content.requestLayout()
    }
}
