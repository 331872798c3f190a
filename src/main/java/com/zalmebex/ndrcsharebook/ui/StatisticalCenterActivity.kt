/*
 * Shows a web page inside a ProgressWebView, taking its address from the "url" extra and giving
 * the user a back control. onCreate reads the extra, wires the back view through a weakly held
 * fast-click listener, then sets up the top bar and loads the page. The back key and the back view
 * both end only this activity. onDestroy detaches and tears down the web view.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.mvp.presenter.StatisticalCenterPresenter
import com.zalmebex.ndrcsharebook.mvp.view.StatisticalCenterView
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.progresswebview.ProgressWebView

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_statistical_center.*

class StatisticalCenterActivity : BaseActivity<StatisticalCenterView, StatisticalCenterPresenter<StatisticalCenterView>>(), StatisticalCenterView {
    // Stays null when the intent has no extras or no "url" key, and is passed unchanged to setUrl.
    private var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistical_center)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            url = bundle.getString("url")
        }
    }

    override fun createPresenter() = StatisticalCenterPresenter<StatisticalCenterView>()

    private fun initClick() {
        // FastClick keeps only a weak reference to this activity, so the listener does not keep it
        // alive.
        view_back?.setOnClickListener(FastClick(this))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Back closes this one activity and returns false; all other keys go to super.
            KeyEvent.KEYCODE_BACK -> {
                endOneActivity()
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    private fun initData() {
        setTopView(view_top_top)
        setWebViewAtt()
    }

    /**
     * 设置webview属性
     */
    private fun setWebViewAtt() {
        webview?.isFocusable = true
        webview?.isFocusableInTouchMode = true
        // Loads the address only after the view is made focusable, so it can take touch and key
        // focus.
        webview?.setUrl(url)
        }
    private fun destroyWebView() {
        if (webview != null) {
            // Removes the view from its parent before destroying it, then stops loading, turns off
            // JavaScript and clears history and child views.
            if (webview?.parent != null) (webview?.parent as ViewGroup).removeView(webview)
            webview?.stopLoading()
            webview?.settings?.javaScriptEnabled = false
            webview?.clearHistory()
            webview?.clearView()
            webview?.removeAllViews()
            try {
                // Any Throwable from destroy is swallowed so that onDestroy always completes.
                webview?.destroy()
            } catch (ignored: Throwable) {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyWebView()
    }

    private class FastClick internal constructor(aty: StatisticalCenterActivity) : OnClickFastListener() {
        /**
         * A null referent or a finishing activity makes a click do nothing.
         */
        private val atyInstance: WeakReference<StatisticalCenterActivity?>? = WeakReference(aty)

        override fun onFastClick(v: View) {
            val activity = atyInstance?.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            when (v.id) {
                // Only view_back is handled; clicks from any other view are ignored.
                R.id.view_back -> activity.endOneActivity()
                else -> {
                }
            }
        }
    }
}
