package com.zalmebex.ndrcsharebook.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens (with its height in px) and closes, from the part of the
 * window that stays visible.
 */
class KeyboardUtil(activity: Activity) {

    interface KeyboardChangeListener {
        fun onKeyboardShow(keyboardHight: Int)
        fun onKeyboardHide()
    }

    private val decorView = activity.window.decorView
    private var listener: KeyboardChangeListener? = null
    private var keyboardHeight = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        val screenHeight = decorView.rootView.height
        val covered = screenHeight - frame.bottom
        // Less than a quarter of the screen covered is a navigation bar, not a keyboard.
        val height = if (covered > screenHeight / 4) covered else 0
        if (height != keyboardHeight) {
            keyboardHeight = height
            if (height > 0) listener?.onKeyboardShow(height) else listener?.onKeyboardHide()
        }
    }

    init {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setOnKeyboardChangeListener(listener: KeyboardChangeListener) {
        this.listener = listener
    }

    fun removeOnGlobalLayoutListener() {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        listener = null
    }
}
