/*
 * Opens as the fullscreen launch screen and decides, after a 2-second delay, whether to go to the
 * guide screen, log in automatically, or go to the login screen. onCreate reads the push extras
 * and clears cached classification data in CONST. It then obtains runtime permissions, or skips
 * them below Lollipop, before initData runs the version check and posts a delayed message to
 * MyHandler. For GO_TO_HOME the handler calls saveMainUserInfo, which reaches goHome through the
 * presenter's saveMainUserInfoSuccess callback or goLogin through getFail. The tuisong, id and
 * isdzs fields are handed to whichever screen is opened, but only when tuisong is not -1.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import cn.jpush.android.api.JPushInterface

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.BaseNoImmersionBarActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.presenter.SplashPresenter
import com.zalmebex.ndrcsharebook.mvp.view.SplashView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.permission.RuntimeRationale
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import java.lang.ref.WeakReference
import java.util.Timer

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * 开屏页
 **/
class SplashActivity : BaseNoImmersionBarActivity<SplashView, SplashPresenter<SplashView>>(), SplashView {
    /**
     * Counts back presses within the 5-second window that keyBack opens; a background timer resets
     * it to 0.
     */
    private var exitState: Int = 0
    /**
     * -1 means the launch intent carried no "tuisong" extra; any other value makes isClearBadger
     * keep notifications and makes the go* methods forward all three extras.
     */
    private var tuisong = -1
    private var id = ""
    private var isdzs = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets FLAG_FULLSCREEN before setContentView so the splash layout is drawn without the
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        // The extras must be read first, because the permission callbacks can navigate and forward
        // tuisong, id and isdzs.
        getIntentData()
        initView()
        initPermissions()
        closeAndroidPDialog()
    }

    /**
     * Uses reflection to set mHiddenApiWarningShown to true on the current ActivityThread; each
     * block catches its own exception and only prints it, so a failure never stops startup.
     */
    private fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            // currentActivityThread is static, so it is invoked with a null receiver.
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no extras, tuisong stays -1 and id and isdzs stay empty.
     */
    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            tuisong = bundle.getInt("tuisong", -1)
            id = bundle.getString("id", "")
            isdzs = bundle.getString("isdzs", "")
        }
    }

    /**
     * 版本控制
     */
    private fun initPermissions() {
        // Below Lollipop no runtime request is made and initData runs at once.
        val sdkV = Build.VERSION.SDK_INT
        if (sdkV < Build.VERSION_CODES.LOLLIPOP) {
            initData()
        } else {
            setPermission()
        }
    }

    /**
     * 获取权限
     */
    private fun setPermission() {
        requestPermission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA, Permission.CALL_PHONE, Permission.RECORD_AUDIO)
    }

    /**
     * 授予权限
     */
    private fun requestPermission(vararg permissions: String) {
        // Only onGranted continues to initData; onDenied ends either in the settings dialog or in
        // closing every activity.
        AndPermission.with(this).runtime().permission(*permissions).rationale(RuntimeRationale())
                .onGranted {
                    LogUtils.e("---data-->>$it")
                    initData()
                }
                .onDenied {
                    LogUtils.e("-----data--->>$it")
                    // A permanently denied permission cannot be requested again, so the user is
                    // offered the system settings page instead.
                    if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                        showSettingDialog(this, it)
                    } else {
                        ToastUtil.showToast("亲,需要同意权限才能使用app哦")
                        BaseApplication.getInstance().finishAllActivity()
                    }
                }.start()
    }

    /**
     * 提示授予权限
     */
    private fun showSettingDialog(context: Context, permissions: List<String>) {
        // Converts the denied permission names into readable labels, one per line, for the dialog
        // message.
        val permissionNames = Permission.transformText(context, permissions)
        val message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames))
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle(resources.getString(R.string.title_dialog))
        dialog.setmContent(message)
        dialog.setmLeft("取消")
        dialog.setmRight("确定")

        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(v: View) {
                dialog.dismiss()
                BaseApplication.getInstance().finishAllActivity()
            }

            override fun RightClick(v: View) {
                dialog.dismiss()
                // Opens system settings; when the user returns, setPermission asks again, so the
                // cycle repeats until access is granted or the user cancels.
                againPermission()
            }
        })
    }

    /**
     * 拒绝之后,用户可能会去设置界面手动开启权限
     * 在这里监听,还是上面的逻辑
     */
    private fun againPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback {
                    setPermission()
                }.start()
    }

    override fun createPresenter() = SplashPresenter<SplashView>()

    private fun initView() {
        // Clears the classification and model data held in CONST on every launch.
        CONST.clearSClassification()
        CONST.clearOtherSClassification()
        CONST.clearSCModel()
    }

    private fun initData() {
        // Runs only after permissions are settled, from the grant callback or directly below
        // Lollipop.
        setUpdate()
        isClearBadger()
    }

    private fun isClearBadger() {
        // Only a normal launch, with no push extra, resets the badge count to 0 and clears all
        // push notifications; a launch from a push keeps them.
        if (tuisong == -1) {
            CONST.jpush_value = 0
            ShortcutBadger.applyCount(BaseApplication.mContext, 0);
            JPushInterface.clearAllNotifications(BaseApplication.mContext)
        }
    }

    override fun getFail(msg: String, mark: Int) {
        // Mark 0 also wipes the stored user info; with any other mark it is kept, and the login
        // screen opens in both cases.
        if (mark == 0) {
            CONST.clearUserInfo()
        }
        goLogin()
    }

    private fun saveMainUserInfo() {
        // Without a stored account and password no automatic login is tried.
        if (CONST.userInfo?.account == null || CONST.userInfo?.password == null) {
            goLogin()
            return
        }
        val list = mutableListOf<String>()
        // The presenter receives a list of exactly two entries, the trimmed account first and the
        // trimmed password second.
        list.add(CONST.userInfo?.account?.trim() ?: "")
        list.add(CONST.userInfo?.password?.trim() ?: "")
        mPresenter?.saveMainUserInfo(list)
    }

    /**
     * Called by the presenter on success; the user and unit are stored before MainActivity opens.
     */
    override fun saveMainUserInfoSuccess(user: User) {
        saveUser(user)
        goHome(user)
    }

    private fun saveUser(user: User) {
        CONST.saveUserInfo(user)
        LogUtils.e("user: " + user.toString())
        // Null user fields become "", except isNn and weatherNeeded, which default to "1".
        val unit = Unit()
        unit.id = user.officeId ?: ""
        unit.name = user.officeName ?: ""
        unit.sourceName = user.sourceName ?: ""
        unit.isOpen = user.isOpen ?: ""
        unit.displayStudy = user.displayStudy ?: ""
        unit.isNn = user.isNn ?: "1"
        unit.weatherNeeded = user.weatherNeeded ?: "1"
        CONST.saveUnit(unit)
    }

    /**
     * Only NetInfo.NET_EXIT_LOGIN leads to the login screen; any other status is ignored.
     */
    fun endToLogin(status: Int) {
        when (status) {
            NetInfo.NET_EXIT_LOGIN -> goLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any GO_TO_HOME or GO_TO_GUIDE message still queued, so navigation cannot fire
        // after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun goHome(user: User) {
        val intent = Intent(this, MainActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun goLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun goGuide() {
        val intent = Intent(this, GuideActivity::class.java)
        if (tuisong != -1) {
            intent.putExtra("tuisong", tuisong)
            intent.putExtra("id", id)
            intent.putExtra("isdzs", isdzs)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.other_in, R.anim.anim_no)
    }

    private fun setUpdate() {
        // 读取SharedPreferences中需要的数据
        val preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE)
        // 使用getString方法获得value，注意第2个参数是value的默认值
        val edit = preferences.edit()
        // Example: stored "1.0.0" against an installed "1.2.0" differs, so isFirstIn is set to
        // true and "1.2.0" is stored. This method only ever writes true.
        val versionName = preferences.getString("version", "1.0.0")
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        if (versionName != version) {
            edit.putBoolean("isFirstIn", true)
            edit.putString("version", version)
        }
        // 提交当前数据
        edit.apply()
        // 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
        val isFirstIn = preferences.getBoolean("isFirstIn", true)
        // isFirstIn defaults to true, so a missing preference also leads to the guide screen.
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_TO_HOME, 2_000)
        } else {
            mHandler.sendEmptyMessageDelayed(GO_TO_GUIDE, 2_000)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys other than back go to super for their default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> keyBack()
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun keyBack(): Boolean {
        // The first press brings the count to 1 and shows a hint; a second press within 5 seconds
        // brings it to 2 and closes every activity.
        exitState += 1
        if (exitState < 2) {
            ToastUtil.showToast(resources.getString(R.string.again_exit))
            // The Timer thread is a daemon thread, and it resets the count off the main thread
            // after 5000 ms.
            Timer(true).schedule(object : java.util.TimerTask() {
                override fun run() {
                    exitState = 0
                }
            }, 5_000)
        } else {
            BaseApplication.getInstance().finishAllActivity()
            this@SplashActivity.overridePendingTransition(R.anim.anim_no, R.anim.other_out)
        }
        // Returns false on every back press, without calling super.
        return false
    }

    /**
     * Posts to the main thread's looper, since the Handler is built with no explicit Looper on the
     * activity's thread.
     */
    private val mHandler = MyHandler(this)

    private class MyHandler internal constructor(aty: SplashActivity) : Handler() {
        // Holds the activity weakly so that a queued delayed message does not keep a destroyed
        // activity in memory.
        private val atyInstance: WeakReference<SplashActivity?>? = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = atyInstance?.get()
            // Skips the message once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing) {
                return
            }
            when (msg.what) {
                GO_TO_HOME -> activity.saveMainUserInfo()
                GO_TO_GUIDE -> activity.goGuide()
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * Private message codes that setUpdate posts and MyHandler dispatches on.
         */
        private const val GO_TO_HOME = 1000
        private const val GO_TO_GUIDE = 1001
    }
}
