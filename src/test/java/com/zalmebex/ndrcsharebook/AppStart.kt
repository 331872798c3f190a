package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.os.Looper
import android.view.View
import com.zalmebex.ndrcsharebook.ui.GuideActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.SplashActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command of the README, not a test of the suite (pom.xml leaves it out of `mvn test`):
 * `mvn -B test -Dtest=AppStart [-Dapp.account=... -Dapp.password=...]` starts the backend replacement, then the
 * launcher activity as Android starts it, walks the first-run guide, logs in and prints each screen it reaches
 * with its visible texts.
 */
class AppStart : AppTest() {
    /** Lets the screen load its data (network answers arrive on the main looper) before printing it. */
    private fun show(activity: Activity) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("== ${activity.javaClass.simpleName}: ${visibleTexts(activity).joinToString(" | ")}")
    }

    @Test
    fun start() {
        println("backend replacement on 127.0.0.1:${server.port()}")
        val splash = launch<SplashActivity>()
        show(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val guide = follow(splash, GuideActivity::class.java)
        show(guide)
        guide.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager_launcher).currentItem = 2
        idleUntil("the guide's last page") { guide.findViewById<View>(R.id.experience)?.isShown == true }
        guide.findViewById<View>(R.id.experience).performClick()
        val login = follow(guide, LoginActivity::class.java)
        show(login)
        logIn(login, System.getProperty("app.account", "13800000002"), System.getProperty("app.password", "abc12345"))
        show(follow(login, MainActivity::class.java))
    }
}
