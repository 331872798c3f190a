/*
 * Shows a screen whose only wired action is leaving it. Both the on-screen back view and the
 * hardware back key end the activity through endOneActivity. onCreate first inflates the layout.
 * It then sizes the top view to the system status bar height. Last, it attaches a click listener
 * that holds the activity only weakly.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.KeyEvent
import android.view.View
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import java.lang.ref.WeakReference

class NNSpiritActivity : BaseNoMVPActivity() {

    //定义FastClick内部类  使用弱引用（建立开始静态内部类）
    private class FastClick(aty: NNSpiritActivity) : OnClickFastListener() {
        /**
         * The weak reference keeps the listener from holding the activity strongly; get() returns
         * null once the activity is collected, and the click is then ignored.
         */
        private val atyInstance = WeakReference(aty)
        override fun onFastClick(view: View) {
            val activity = atyInstance.get()
            if (activity != null) {
                // Clicks that arrive while the activity is finishing are dropped.
                if (!activity.isFinishing) {
                    when (view.id) {
                        (R.id.view_back) -> {//返回
                            //返回
                            activity.endOneActivity()
                        }
                    }
                }
            }
        }
    }

    /**
     * The back key is consumed here without calling super.onKeyDown. Every other key is passed
     * on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nnspirit)

        //设置顶部
        setNNSTopView(findViewById(R.id.view_top) as View?)

        // The listener is attached only when the layout contains the back view.
        if (findViewById<View>(R.id.view_back) != null) {
            (findViewById(R.id.view_back) as View).setOnClickListener(FastClick(this))
        }
    }

    //设置顶部
    private fun setNNSTopView(view: View?) {
        try {
            // getIdentifier returns 0 if the platform has no such dimension; getDimensionPixelSize
            // then throws, the catch absorbs it, and the view keeps its layout params.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val h = resources.getDimensionPixelSize(resourceId)
            // Width 0 with both sides constrained to the parent makes the view span the parent's
            // full width, at exactly status-bar height; these params only take effect inside a
            // ConstraintLayout.
            val params = ConstraintLayout.LayoutParams(0, h)
            params.leftToLeft = ConstraintSet.PARENT_ID
            params.rightToRight = ConstraintSet.PARENT_ID
            view?.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
