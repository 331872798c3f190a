/*
 * Shows an empty screen with only a top bar and a back view. Tapping that view or pressing the
 * hardware back key both close the screen through endOneActivity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import kotlinx.android.synthetic.main.activity_empty_news.*

import java.lang.ref.WeakReference

/**
 * Description: 空界面
 */
class EmptyNewsActivity : BaseNoMVPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_news)

        initClick()

        initData()
    }

    private fun initData() {
        setTopView(view_top_top)
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this@EmptyNewsActivity))
    }

    /**
     * Holds the activity weakly so the listener does not keep it alive; clicks are ignored once
     * the activity is gone or finishing.
     */
    private class FastClick(aty: EmptyNewsActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<EmptyNewsActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val activityInstance = atyInstance.get()

            if (activityInstance != null && !activityInstance.isFinishing) {
                when (v.id) {
                    //关闭
                    R.id.view_back -> activityInstance.back()

                }
            }
        }
    }

    /**
     * After closing, the back key returns false and skips super, so the default back handling does
     * not run; other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isBack = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = false
            back()
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK) isBack else super.onKeyDown(keyCode, event)
    }


    fun back(){
        endOneActivity()
    }
}
