/*
 * Holds the attached view only weakly, so the presenter does not keep it alive.
 */
package com.zalmebex.ndrcsharebook.mvp.base

import java.lang.ref.WeakReference

abstract class BasePresenter<T : BaseView> {
    var mViewRef: WeakReference<T>? = null

    fun attachView(view: T) {
        // Later attach calls are ignored until detachView runs.
        if (mViewRef == null) {
            mViewRef = WeakReference(view)
        }
    }

    fun detachView() {
        if (mViewRef != null) {
            mViewRef!!.clear()
            mViewRef = null
        }
    }
}
