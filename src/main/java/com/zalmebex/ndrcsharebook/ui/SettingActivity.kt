/*
 * Builds the settings screen, which offers password change, about, cache clearing, a push on/off
 * switch and logout. Each click goes through FastClick to an activity method. Slow or delayed
 * steps come back through MyHandler using the message codes 1, 2, 1001 and 1002. The push switch
 * state is read from CONST.userInfo.istuisong and written back after the presenter's setJPush
 * succeeds. Logout sends the JPush tag and alias first, then message 2 runs exitLogin two seconds
 * later.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.jpush.ExampleUtil
import com.zalmebex.ndrcsharebook.mvp.presenter.SettingPresenter
import com.zalmebex.ndrcsharebook.mvp.view.SettingView
import com.zalmebex.ndrcsharebook.utils.FileSizeUtil
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.glide.GlideCatchUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import kotlinx.android.synthetic.main.activity_setting.*
import java.lang.ref.WeakReference

/**
 * 设置
 */
class SettingActivity : BaseActivity<SettingView, SettingPresenter<SettingView>>(), SettingView {

    /**
     * True only after showCacheSize finds a total above zero, and set back to false once a clear
     * starts; clearCacheClick opens the confirm dialog only while it is true.
     */
    private var isClearCache = false
    /**
     * Shared by the cache clear, logout and JPush alias/tag steps; onDestroy removes its pending
     * messages.
     */
    internal val mHandler = MyHandler(this)
    private var isRefresh = false
    /**
     * Mirrors the switch as last set by setJPushBtn; setJPush and setJPushSuccess both read it.
     */
    private var isOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        initClick()
        initData()
    }

    override fun createPresenter(): SettingPresenter<SettingView> {
        return SettingPresenter()
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        changePWD_ll?.setOnClickListener(FastClick(this))
        about_ll?.setOnClickListener(FastClick(this))
        exit?.setOnClickListener(FastClick(this))
        clearCache_ll?.setOnClickListener(FastClick(this))
        switch_button?.setOnClickListener(FastClick(this))

    }

    /**
     * Holds the activity weakly and drops clicks once the activity is gone or finishing, so a late
     * click never reaches a finished screen.
     */
    private class FastClick(aty: SettingActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<SettingActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> aty.endOneActivity()
                    R.id.changePWD_ll -> aty.toChangePWDAct()
                    R.id.about_ll -> aty.toAboutAct()
                    R.id.exit -> aty.showExitDlg()
                    R.id.clearCache_ll -> aty.clearCacheClick()
                    R.id.switch_button -> aty.setJPush()
                }
            }
        }
    }

    /**
     * The flag comes from the size measured when the screen opened, not from a fresh measurement
     * on each click.
     */
    fun clearCacheClick() {
        if (isClearCache) {
            showExitClearCacheDlg()
        } else {
            ToastUtil.showToast("图片缓存为空,不需要清除?")
        }
    }

    fun toAboutAct() {
        startOneActivity(Intent(this, AboutActivity::class.java))
    }

    fun toChangePWDAct() {
        startOneActivity(Intent(this, ChangePasswordActivity::class.java))
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitToLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * Resets the switch to its last confirmed state, so tapping does not visibly flip it. The
     * switch changes only when setJPushSuccess runs setJPushBtn. Nothing is sent without a
     * logged-in user.
     */
    private fun setJPush() {
        switch_button?.isChecked = isOpen
        if (CONST.userInfo == null) {
            return
        }
        if (mPresenter != null) {
            mPresenter?.setJPush()
        }
    }

    /**
     * Writes the opposite of the current state, then setJPushBtn applies it. Example: istuisong
     * "0" gives isOpen true; success stores "1"; setJPushBtn then unchecks the switch, sets isOpen
     * false and calls stopPush. A null istuisong is left null, so setJPushBtn changes nothing.
     */
    override fun setJPushSuccess() {
        val userInfo = CONST.userInfo
        if (userInfo != null) {
            if (isOpen) {
                if (userInfo.istuisong != null) {
                    userInfo.istuisong = "1"
                }
            } else {
                if (userInfo.istuisong != null) {
                    userInfo.istuisong = "0"
                }
            }
            CONST.saveUserInfo(userInfo)
            setJPushBtn()
        }
    }

    private fun initData() {
        tv_title?.text = resources.getString(R.string.setting)
        setTopView(view_top_top)
        setJPushBtn()
        //计算图片缓存
        showCacheSize()
    }

    /**
     * Adds the Glide image cache size to the size of the files under CONST.path. A total of 0
     * leaves isClearCache false and shows the fixed "0.00KB" text.
     */
    private fun showCacheSize() {
        val imageCache = GlideCatchUtil.getInstance().getCacheSizeForLong(BaseApplication.mContext)
        //文件缓存
        val fileCache = FileSizeUtil.getAutoFileOrFilesSizeForLong(CONST.path)
        val sizes = imageCache + fileCache
        if (sizes != 0L) {
            isClearCache = true
            tv_cache?.text = FileSizeUtil.formatFileSize(sizes)
        } else {
            tv_cache?.text = "0.00KB"
        }
    }

    /**
     * A stored value of "0" (after trimming spaces) means push on; any other non-null value means
     * off. Besides updating the switch, this also resumes or stops JPush on the device. With no
     * user or a null value, the switch and isOpen are left as they are.
     */
    private fun setJPushBtn() {
        if (CONST.userInfo != null) {
            val istuisong = CONST.userInfo?.istuisong
            if (istuisong != null) {
                val s = istuisong.trim { it <= ' ' }
                if ("0" == s) {
                    switch_button?.isChecked = true
                    isOpen = true
                    //开启JPush推送
                    JPushInterface.resumePush(BaseApplication.mContext)
                } else {
                    switch_button?.isChecked = false
                    isOpen = false
                    //停止JPush推送
                    JPushInterface.stopPush(BaseApplication.mContext)
                }
            }
        }
    }

    /**
     * Back ends this screen through endOneActivity. Every other key gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning false after endOneActivity reports the back key as not consumed.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                endOneActivity()
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 清理图片缓存
     */
    private fun showExitClearCacheDlg() {
        val clearCacheDialog = TwoBtnTitleDialog(this)
        clearCacheDialog.setmTitle("提示")
        clearCacheDialog.setmContent(getString(R.string.confirm_clear_cache))

        clearCacheDialog.setmLeft("取消")
        clearCacheDialog.setmRight("确定")
        clearCacheDialog.show()
        // Taps outside the dialog and the back key cannot close it, so only the two buttons can.
        clearCacheDialog.setCanceledOnTouchOutside(false)
        clearCacheDialog.setCancelable(false)
        clearCacheDialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(v: View) {
                clearCacheDialog.dismiss()
            }

            override fun RightClick(v: View) {
                clearCacheDialog.dismiss()
                // The loading dialog stays up until message 1 runs three seconds later. That delay
                // is fixed and does not wait for the clears to finish.
                dialog.show()
                //清理图片缓存
                GlideCatchUtil.getInstance().clearImageAllCache(BaseApplication.mContext)
                //清理文件缓存
                FileSizeUtil.deleteFolderFile(CONST.path, true)
                isClearCache = false

                mHandler.sendEmptyMessageDelayed(1, 3000)
            }
        })
    }

    /**
     * Bound to the thread that creates the activity. It holds the activity weakly and drops every
     * message once the activity is collected or finishing.
     */
    internal class MyHandler(aty: SettingActivity) : Handler() {
        private val atyInstance: WeakReference<SettingActivity> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (msg.what) {
                    1 -> setTextCacheZero(aty)
                    2 -> aty.exitLogin()
                    // 设置别名
                    1001 -> msgSetAlias(msg, aty)
                    // 设置标签
                    1002 -> msgSetTags(msg, aty)
                }
            }
        }

        fun msgSetTags(msg: Message, aty: SettingActivity) {
            LogUtils.e("----tags---->>Set tags in handler.----tags内容---->>" + msg.obj.toString())
            // msg.obj must be a Set<String>, as setTag sends. On error 6002 (timeout), the
            // callback's own set is re-sent as message 1002 after 60 000 ms, but only while
            // ExampleUtil reports a connection.
            JPushInterface.setAliasAndTags(BaseApplication.mContext, null, msg.obj as Set<String>, object : TagAliasCallback {
                override fun gotResult(i: Int, s: String?, set: Set<String>?) {
                    when (i) {
                        0 -> LogUtils.e("Set tag and alias success")
                        6002 -> {
                            LogUtils.e("Failed to set alias and tags due to timeout. Try again after 60s.")
                            if (ExampleUtil.isConnected(BaseApplication.mContext)) {
                                aty.mHandler.sendMessageDelayed(aty.mHandler.obtainMessage(1002, set), (1000 * 60).toLong())
                            } else {
                                LogUtils.e("No network")
                            }
                        }
                        else -> LogUtils.e("Failed with errorCode = $i")
                    }
                }
            })
        }

        fun msgSetAlias(msg: Message, aty: SettingActivity) {
            LogUtils.e("----alias---->>Set alias in handler.----alias内容---->>" + msg.obj)
            // msg.obj must be a String. Only 6002 is acted on: the alias the callback returns is
            // re-sent as message 1001 after 60 000 ms if connected. Every other result is ignored.
            JPushInterface.setAliasAndTags(BaseApplication.mContext, msg.obj as String, null, object : TagAliasCallback {
                override fun gotResult(i: Int, s: String?, set: Set<String>?) {
                    when (i) {
                        6002 -> {
                            if (ExampleUtil.isConnected(BaseApplication.mContext)) {
                                aty.mHandler.sendMessageDelayed(aty.mHandler.obtainMessage(1001, s), (1000 * 60).toLong())
                            }
                        }
                    }
                }
            })
        }

        /**
         * Runs three seconds after the clear. It closes the loading dialog and shows zero, without
         * measuring the cache again.
         */
        fun setTextCacheZero(aty: SettingActivity) {
            aty.dialog.dismiss()
            aty.tv_cache?.text = "0.00KB"
        }
    }

    private fun showExitDlg() {
        val exitDialog = TwoBtnTitleDialog(this)
        exitDialog.setmTitle("提示")
        exitDialog.setmContent("你确定退出登录吗?")

        exitDialog.setmLeft("取消")
        exitDialog.setmRight("确定")
        exitDialog.show()
        exitDialog.setCanceledOnTouchOutside(false)
        exitDialog.setCancelable(false)
        exitDialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(v: View) {
                exitDialog.dismiss()
            }

            override fun RightClick(v: View) {
                exitDialog.dismiss()
                // Confirming logout starts the sequence in setDialogShow.
                setDialogShow()
            }
        })
    }

    /**
     * Message 1002 (tags) is queued before 1001 (alias), so both JPush calls start before the
     * message 2 logout fires 2000 ms later.
     */
    private fun setDialogShow() {
        dialog.show()
        clearUserJUSH()
        mHandler.sendEmptyMessageDelayed(2, (2 * 1000).toLong())
    }

    /**
     * Clears the stored user and classification data, then closes every other activity, opens
     * LoginActivity and ends this one. Finishing the others first leaves this screen as the only
     * one open while Login starts.
     */
    fun exitLogin() {
        dialog.dismiss()
        CONST.clearUserInfo()
        CONST.clearSClassification()
        CONST.clearOtherSClassification()
        CONST.clearSCModel()
        BaseApplication.getInstance().finishAllActivityExceptOne(SettingActivity::class.java)
        startOneActivity(Intent(this, LoginActivity::class.java))
        BaseApplication.getInstance().endActivity(this)
    }

    private fun clearUserJUSH() {
        // Overwrites the user's tag and alias with the fixed value "kong" instead of leaving the
        // old ones on the device.
        setTag("kong")
        setAlias("kong")
    }

    /**
     * An empty alias or one that fails ExampleUtil's check shows a toast and sends nothing.
     */
    private fun setAlias(alias: String) {
        if (TextUtils.isEmpty(alias)) {
            val string = resources.getString(R.string.error_alias_empty)
            ToastUtil.showToast(string)
            return
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            val string = resources.getString(R.string.error_tag_gs_empty)
            ToastUtil.showToast(string)
            return
        }

        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(1001, alias))
    }

    private fun setTag(tag: String) {
        if (TextUtils.isEmpty(tag)) {
            val string = resources.getString(R.string.error_tag_empty)
            ToastUtil.showToast(string)
            return
        }

        // Example: "a,b," splits to ["a","b",""], and dropLastWhile removes the trailing empty
        // entry, leaving ["a","b"]. "kong" gives one tag.
        val tags = tag.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // The LinkedHashSet drops duplicates and keeps the first-seen order. One invalid tag stops
        // the whole set from being sent.
        val tagSet = LinkedHashSet<String>()
        for (s1 in tags) {
            if (!ExampleUtil.isValidTagAndAlias(s1)) {
                val string = resources.getString(R.string.error_tag_gs_empty)
                ToastUtil.showToast(string)
                return
            }
            tagSet.add(s1)
        }

        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(1002, tagSet))
    }

    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    /**
     * Passing null removes every pending message, so no delayed cache, logout or retry message
     * runs after the screen is destroyed.
     */
    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        // JPush is notified before the base class handles onResume; onPause follows the same
        // order.
        JPushInterface.onResume(BaseApplication.mContext)
        super.onResume()
    }

    override fun onPause() {
        JPushInterface.onPause(BaseApplication.mContext)
        super.onPause()
    }
}
