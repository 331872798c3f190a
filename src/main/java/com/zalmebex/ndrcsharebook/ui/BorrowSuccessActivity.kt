/*
 * Shows the closing screen of a borrow, whose message comes from the BorrowSuccess object passed
 * in the intent extras. onCreate locks portrait, then reads the extra, wires the confirm button
 * and fills the views in that order, so setContent sees the parsed object. Back navigation is
 * blocked (back key swallowed, back arrow hidden), so confirmClick is the only exit. It ends this
 * screen and also a SimpleCaptureActivity if the application reports one as current.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccess
import com.zalmebex.ndrcsharebook.mvp.presenter.BorrowSuccessPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BorrowSuccessView
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity

import java.lang.ref.WeakReference

class BorrowSuccessActivity: BaseActivity<BorrowSuccessView, BorrowSuccessPresenter<BorrowSuccessView>>(),
    BorrowSuccessView {

    /**
     * Stays null when the intent carries no extras, in which case setContent leaves the message
     * view untouched.
     */
    private var borrowSuccess: BorrowSuccess? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_borrow_success)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Reads the object stored under the "borrowSuccess" key.
            borrowSuccess = bundle.get("borrowSuccess") as BorrowSuccess
        }
    }

    override fun createPresenter(): BorrowSuccessPresenter<BorrowSuccessView> {
        return BorrowSuccessPresenter()
    }

    private fun initClick() {
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        confirm?.setOnClickListener(FastClick(this))
    }

    private fun initData() {
        val title = findViewById<TextView>(R.id.tv_title)
        title?.text = ""
        val back = findViewById<ImageView>(R.id.img_back)
        // Hidden because onKeyDown also swallows the back key, leaving the confirm button as the
        // only way out.
        back?.visibility = View.GONE
        setTopView(findViewById(R.id.view_top_top))
        setContent()
    }

    private fun setContent() {
        if (borrowSuccess == null) {
            return
        }
        // A missing notify text leaves the layout's default message in place.
        if (borrowSuccess?.notify == null) {
            return
        }
        val success = findViewById<TextView>(R.id.tv_success)
        // Turn escaped "\n" sequences from the server into real line breaks
        success?.text = borrowSuccess?.notify?.trim()?.replace("\\n", "\n")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key without calling super, so pressing back does nothing on this
            // screen.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    fun confirmClick() {
        endOneActivity()
        val instance = BaseApplication.getInstance()
        // Looked up after endOneActivity, so it is the activity the application reports as current
        // once this one is ended.
        val ac = instance.currentActivity()
        if (ac is SimpleCaptureActivity) {
            instance.endActivity(ac)
        }

    }

    private class FastClick(atyBorrowSuccessActivity: BorrowSuccessActivity) : OnClickFastListener() {

        /**
         * Held weakly so the listener does not keep a destroyed activity reachable.
         */
        private val atyInstance: WeakReference<BorrowSuccessActivity> =
            WeakReference(atyBorrowSuccessActivity)

        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            // Clicks arriving after the activity is gone or finishing are ignored.
            if (activity == null || activity.isFinishing) {
                return
            }
            when (v.id) {
                R.id.tv_confirm -> {
                    activity.confirmClick()
                }
            }
        }
    }

}
