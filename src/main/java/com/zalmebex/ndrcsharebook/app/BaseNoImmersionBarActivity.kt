/*
 * Base activity that pairs each screen with a presenter and adds shared navigation helpers.
 * onCreate builds the presenter once through the subclass's createPresenter, attaches this
 * activity to it as the view, and registers the activity with BaseApplication; onDestroy detaches
 * the view. The start and end helpers wrap each navigation with a fixed enter and exit animation
 * pair, and the end helpers close screens through BaseApplication.endActivity. endToLogin clears
 * stored user info and sends the user to LoginActivity only when a response status equals
 * NET_EXIT_LOGIN.
 */
package com.zalmebex.ndrcsharebook.app

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils

/**
 * activity基类
 */
abstract class BaseNoImmersionBarActivity<V: BaseView, T: BasePresenter<V>> : AppCompatActivity() {

    /**
     * Null until onCreate, then set once and kept; onDestroy detaches the view but leaves this
     * reference in place.
     */
    var mPresenter: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs inside super's onCreate, so subclass code placed after super.onCreate can already
        // use mPresenter.
        attachPresenter()

        BaseApplication.getInstance().pushActivity(this)
    }

    abstract fun createPresenter(): T

    private fun attachPresenter() {
        if (null == mPresenter) {
            mPresenter = createPresenter()
        }
        // The cast is unchecked under erasure, so a subclass that does not implement V fails only
        // later, where the presenter uses the view as V.
        mPresenter?.attachView(this as V)
    }

    /**
     * 将顶部状态栏高度加1导航栏设置在状态栏下方
     */
    fun setTopView(view: View?) {
        try {
            // Height is the platform status bar height plus 1dp; for example, a 24dp bar on a 3x
            // screen gives 72px + 3px = 75px. A lookup failure is caught and only logged.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = resources.getDimensionPixelSize(resourceId)
            val topViewHeight = statusBarHeight + resources.getDimensionPixelSize(R.dimen.dp_1)

            // Width 0 with both sides constrained to the parent stretches the view across the
            // parent, which only works if the parent is a ConstraintLayout.
            val params = ConstraintLayout.LayoutParams(0, topViewHeight).apply {
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
            }

            view?.layoutParams = params
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun endToLogin(activity: Activity?, status: Int) {
        // Any other status, or a null activity, does nothing.
        if (status==NetInfo.NET_EXIT_LOGIN) activity?.let {
            CONST.clearUserInfo()
            // Every other screen is closed first, then login is started before the given activity
            // ends, so the task keeps a screen while it switches.
            BaseApplication.getInstance().finishAllActivityExceptOne(activity.javaClass)
            startActivity(Intent(activity, LoginActivity::class.java))
            overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            BaseApplication.getInstance().endActivity(activity)
            ToastUtil.showToast("登录失效,请重新登录?")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f)//非默认值
            resources
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyPresenter()
        Utils.fixInputMethodManagerLeak(this)
    }

    private fun destroyPresenter() {
        if (null != mPresenter) {
            mPresenter?.detachView()
        }
    }

    fun startOneActivity(intent: Intent) {
        startActivity(intent)
        // The transition applies to the activity that was just started: other_in brings it in
        // while anim_no keeps the current screen still.
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun startOneActivityForResult(intent: Intent, result: Int) {
        startActivityForResult(intent, result)
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    fun endOneActivity() {
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.other_out)
    }

    fun endAllActivity() {
        BaseApplication.getInstance().finishAllActivity()
        overridePendingTransition(R.anim.anim_no, R.anim.other_out)
    }

    fun endOneActivityForResult(intent: Intent?, result_mark: Int) {
        // With a null intent, only the result code reaches the caller.
        if (null == intent) setResult(result_mark)
        else setResult(result_mark, intent)
        // The result is set before ending, so the caller receives it.
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.other_out)
    }

    fun startOneDownInActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    fun startOneDownInActivityForResult(intent: Intent, result: Int) {
        startActivityForResult(intent, result)
        overridePendingTransition(R.anim.down_in, R.anim.anim_no)
    }

    fun endOneDownOutActivity() {
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.down_out)
    }

    fun endOneDownActivityForResult(intent: Intent?, result_mark: Int) {
        if (null == intent) setResult(result_mark)
        else setResult(result_mark, intent)
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.down_out)
    }

}
