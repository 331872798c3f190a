/*
 * Base activity for screens without a presenter: it adds a shared loading dialog, status bar
 * styling and navigation helpers. onCreate registers the activity with BaseApplication, builds a
 * non-cancelable SpotsDialog, applies ImmersionBar styling, and on EMUI 3.1 watches a system
 * setting that minimises the navigation bar. The observer restyles the navigation bar through the
 * same mImmersionBar instance that initImmersionBar creates, and onDestroy unregisters the
 * observer and destroys that instance. The start and end helpers pair each navigation with fixed
 * animations and close screens through BaseApplication.endActivity, and endToLogin returns to
 * LoginActivity when a status equals NET_EXIT_LOGIN.
 */
package com.zalmebex.ndrcsharebook.app

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.gyf.barlibrary.ImmersionBar
import com.gyf.barlibrary.OSUtils
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import dmax.dialog.SpotsDialog

/**
 * activity基类
 */
abstract class BaseNoMVPActivity : AppCompatActivity() {

    /**
     * Renaming the generated getter to dialogValue avoids a JVM signature clash with the explicit
     * getDialog below; both return the same dialog. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("dialogValue")
    lateinit var dialog: SpotsDialog

    fun getDialog(): SpotsDialog = dialog

    companion object {
        /**
         * A Settings.System key; a value of 1 sends the observer down the transparent navigation
         * bar branch.
         */
        const val NAVIGATIONBAR_IS_MIN = "navigationbar_is_min"
    }

    /**
     * Stays null until initImmersionBar runs, so every use goes through a null check.
     */
    var mImmersionBar: ImmersionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BaseApplication.getInstance().pushActivity(this)

        // The dialog exists before any subclass code after super.onCreate runs, so subclasses can
        // show it right away.
        createDialog()

        // isImmersionBarEnabled is a private constant true, so styling always runs; subclasses
        // change it by overriding initImmersionBar.
        if (isImmersionBarEnabled())
            initImmersionBar()

        if (OSUtils.isEMUI3_1()) {
            // The observer field is declared last but is initialised during construction, before
            // onCreate runs, so it is non-null here; passing true also reports changes to
            // descendant URIs.
            contentResolver.registerContentObserver(Settings.System.getUriFor(NAVIGATIONBAR_IS_MIN), true,
                    mNavigationStatusObserver)
        }
    }

    /**
     * 将顶部状态栏高度加1导航栏设置在状态栏下方
     */
    fun setTopView(view: View?) {
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = resources.getDimensionPixelSize(resourceId)
            val topViewHeight = statusBarHeight + resources.getDimensionPixelSize(R.dimen.dp_1)

            val params = ConstraintLayout.LayoutParams(0, topViewHeight).apply {
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
            }

            view?.layoutParams = params
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private fun createDialog() {
        // Back and outside touches cannot dismiss it, so any caller that shows it must dismiss it.
        dialog = SpotsDialog(this, R.style.Custom)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
    }

    fun endToLogin(activity: Activity?, status: Int) {
        if (status==NetInfo.NET_EXIT_LOGIN) activity?.let {
            CONST.clearUserInfo()
            BaseApplication.getInstance().finishAllActivityExceptOne(activity.javaClass)
            startActivity(Intent(activity, LoginActivity::class.java))
            overridePendingTransition(R.anim.other_in, R.anim.anim_no)
            BaseApplication.getInstance().endActivity(activity)
            ToastUtil.showToast("登录失效,请重新登录?")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Font scale is compared against the default of 1f.
        if (newConfig.fontScale != 1f)//非默认值
            resources
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        Utils.fixInputMethodManagerLeak(this)
        // Uses the same EMUI check as the registration, so it only unregisters an observer that
        // was registered.
        if (OSUtils.isEMUI3_1())
            contentResolver.unregisterContentObserver(mNavigationStatusObserver)
        if (mImmersionBar != null)
            mImmersionBar?.destroy()
    }

    open fun initImmersionBar() {
        // The built instance is kept so the navigation bar observer can re-init it later.
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.1f)//状态栏字体是深色，不写默认为亮色
                .keyboardEnable(true)
        mImmersionBar?.init()
    }
    private fun isImmersionBarEnabled() = true
    /**
     * Starts the target with other_in while the current screen stays still.
     */
    fun startOneActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    /**
     * Same animation pair as startOneActivity, with a request code for onActivityResult.
     */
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

    /**
     * The result is set before ending so the caller receives it; a null intent sends only the
     * code.
     */
    fun endOneActivityForResult(intent: Intent?, result_mark: Int) {
        if (null == intent) setResult(result_mark)
        else setResult(result_mark, intent)
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.other_out)
    }

    /**
     * down_in brings the new screen in from a different direction; the matching end helpers use
     * down_out.
     */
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

    /**
     * Same result handling as endOneActivityForResult, but exits with down_out.
     */
    fun endOneDownActivityForResult(intent: Intent?, result_mark: Int) {
        if (null == intent) setResult(result_mark)
        else setResult(result_mark, intent)
        BaseApplication.getInstance().endActivity(this)
        overridePendingTransition(R.anim.anim_no, R.anim.down_out)
    }

    /**
     * 监听导航栏显示/隐藏状态的变化
     * */
    private val mNavigationStatusObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // If the setting is missing, the default 0 selects the black, non-fullscreen
            // navigation bar.
            if (Settings.System.getInt(contentResolver, NAVIGATIONBAR_IS_MIN, 0) == 1) {
                if (mImmersionBar != null) {
                    mImmersionBar?.transparentNavigationBar()?.init()
                }
            } else {
                if (mImmersionBar != null) {
                    // Passes a colour resource id and turns off fullScreen so content no longer
                    // draws under the now-visible navigation bar.
                    mImmersionBar?.navigationBarColor(android.R.color.black)?.fullScreen(false)?.init()
                }
            }
        }
    }
}
