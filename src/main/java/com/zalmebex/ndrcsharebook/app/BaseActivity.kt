package com.zalmebex.ndrcsharebook.app

import android.os.Bundle
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * MVP activity基类: what BaseNoMVPActivity gives (the loading dialog, the status bar, the transitions,
 * endToLogin, setTopView) plus the presenter, created once in onCreate and attached with this activity as
 * its view; detached in onDestroy.
 */
abstract class BaseActivity<V : BaseView, T : BasePresenter<V>> : BaseNoMVPActivity() {

    @get:JvmName("mPresenterValue")
    var mPresenter: T? = null

    fun getMPresenter(): T? = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null == mPresenter) {
            mPresenter = createPresenter()
        }
        // The cast is unchecked, so the subclass must itself implement V.
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
    }

    abstract fun createPresenter(): T

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
    }
}
