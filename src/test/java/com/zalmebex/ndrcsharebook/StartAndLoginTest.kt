package com.zalmebex.ndrcsharebook

import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import android.content.Context

class StartAndLoginTest : AppTest() {

    /**
     * With no saved user the splash screen ends on the login screen; with one, it logs in by itself. The tokens that
     * the logins hand out, in their answers and in the later requests' URLs, and the password are in no logged line.
     */
    @Test
    fun start_goesToLoginWithoutSavedUserAndToMainWithOne() {
        guideSeen()
        val splash = launch<SplashActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val login = follow(splash, LoginActivity::class.java)

        logIn(login, "13800000002", "abc12345")
        follow(login, MainActivity::class.java)
        val first = CONST.userInfo!!.token!!

        val again = launch<SplashActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        follow(again, MainActivity::class.java)
        assertEquals("13800000002", CONST.userInfo!!.account)
        val secrets = listOf(first, CONST.userInfo!!.token!!, "abc12345")
        assertEquals(listOf<String>(), ShadowLog.getLogs().map { it.msg }.filter { msg -> secrets.any { it in msg } })
    }

    /** The first run shows the guide; its last page's button marks the guide seen and goes on to login. */
    @Test
    fun firstRun_showsGuideThenLogin() {
        val guide = passGuide(launch<SplashActivity>())
        follow(guide, LoginActivity::class.java)
        assertEquals(false, guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true))
    }

    /** Empty fields are refused with their message, a wrong password shows the server's, the right one opens the main screen. */
    @Test
    fun login_checksFieldsThenServer() {
        val login = launch<LoginActivity>()
        logIn(login, " ", "abc12345")
        assertEquals("帐号不能为空", latestToast())
        logIn(login, "13800000002", "")
        assertEquals("密码不能为空", latestToast())
        logIn(login, "13800000002", "abc")
        assertEquals("密码在6位到16位之间", latestToast())

        logIn(login, "13800000002", "wrong-pass")
        idleUntil("the server's answer") { latestToast() != "密码在6位到16位之间" }
        assertNull(CONST.userInfo)
        assertNull(shadowOf(login).nextStartedActivity)

        logIn(login, "13800000002", "abc12345")
        follow(login, MainActivity::class.java)
        assertEquals("13800000002", CONST.userInfo!!.account)
    }

    /** An account that still waits for activation is offered the activation, not the main screen. */
    @Test
    fun login_unactivatedAccountIsOfferedActivation() {
        val login = launch<LoginActivity>()
        logIn(login, "13800000007", "abc12345")
        // a loading dialog shows first, while the login is on its way
        idleUntil("the activation dialog") { "去激活" in dialogTexts() }
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
