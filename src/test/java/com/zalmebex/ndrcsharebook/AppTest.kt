package com.zalmebex.ndrcsharebook

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.mindorks.nybus.NYBus
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.main.MyFragment
import com.zalmebex.ndrcsharebook.ui.GuideActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the app as Android starts it (the manifest's application, its activities started by intents) against the
 * backend replacement in stubs/backend, which the standard proxy properties put in front of every URL the app names.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    protected lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        System.setProperty("http.nonProxyHosts", "")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO)
        // CONST keeps the logged-in user in memory as well as in the preferences that Robolectric clears
        CONST.clearUserInfo()
        // and the business classes chosen in the drawers, as a new start of the app has none
        CONST.isOtherSC = false
        CONST.clearSClassification()
        CONST.clearOtherSClassification()
        CONST.clearSCModel()
        // the event bus is a singleton too: the screens of earlier tests, never destroyed, leave it as a new start finds it
        (NYBus::class.java.getDeclaredField("targets").apply { isAccessible = true }.get(NYBus.get()) as MutableMap<*, *>).clear()
    }

    @After
    fun stopBackend() = server.stop()

    /** Not the first run: the splash screen skips the guide. */
    protected fun guideSeen() = RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
        .edit().putBoolean("isFirstIn", false).commit()

    /** Waits for [splash] to open the guide, turns to its last page and taps its button; hands back the guide. */
    protected fun passGuide(splash: SplashActivity): GuideActivity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val guide = follow(splash, GuideActivity::class.java)
        guide.findViewById<ViewPager>(R.id.viewpager_launcher).currentItem = 2
        idleUntil("the guide's last page") { guide.findViewById<View>(R.id.experience)?.isShown == true }
        tap(guide.findViewById(R.id.experience))
        return guide
    }

    /** Runs the main looper, network answers included, until [done] holds. */
    protected fun idleUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Waits until [from] starts an activity, checks that it is [cls] and starts it as Android would. */
    protected fun <T : Activity> follow(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, startedIntent(from, cls)).setup().get()

    /**
     * As [idleUntil], with the main looper's clock moving on and every window drawn as the screen would draw it
     * (pagers and drawers finish their scrolling while they are drawn).
     */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val roots = windows.javaClass.getDeclaredField("mRoots").apply { isAccessible = true }
        idleUntil(what) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            for (root in (roots.get(windows) as List<*>).toList()) {
                val view = root!!.javaClass.getMethod("getView").invoke(root) as View? ?: continue
                if (view.width > 0 && view.height > 0) view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
            }
            done()
        }
    }

    /** Waits until [from] starts an activity, checks that it is [cls] and hands back its intent without starting it. */
    protected fun startedIntent(from: Activity, cls: Class<out Activity>): Intent {
        var next: Intent? = null
        idleUntil("${cls.simpleName} to start") { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return next!!
    }

    protected inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Types the account and password into the login screen and taps its button. */
    protected fun logIn(login: LoginActivity, account: String, password: String) {
        // a person's taps come more than the click filter's 500 ms (wall clock) apart
        Thread.sleep(600)
        login.findViewById<EditText>(R.id.et_useraccount).setText(account)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<View>(R.id.login).performClick()
    }

    protected fun loggedInMain(account: String = "13800000002", password: String = "abc12345"): MainActivity {
        val login = launch<LoginActivity>()
        logIn(login, account, password)
        return follow(login, MainActivity::class.java)
    }

    /** [main]'s my tab, opened with its items loaded. */
    protected fun myPage(main: MainActivity = loggedInMain()): MainActivity {
        main.findViewById<View>(R.id.tab_my).performClick()
        idleUntil("the my page") { main.supportFragmentManager.fragments.any { it is MyFragment && it.items.size > 3 } }
        return main
    }

    /** The dialogs on the screen that show [text]. */
    protected fun dialogsShowing(text: String): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && visibleTexts(it.window!!.decorView).any { t -> t.contains(text) } }

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts a person sees on the screen. */
    protected fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    protected fun visibleTexts(root: View): List<String> = texts(root)
}
