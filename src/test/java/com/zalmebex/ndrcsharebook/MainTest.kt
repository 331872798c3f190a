/*
 * Checks the main screen's bottom tabs and what happens when the backend rejects the session
 * token. Both tests start from a logged-in main screen: one clicks tabs and waits for the visible
 * fragment to change, and the other spoils the token so that the next request a tab makes is
 * refused.
 */
package com.zalmebex.ndrcsharebook

import android.view.View
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.main.BorrowFragment
import com.zalmebex.ndrcsharebook.frag.main.MyFragment
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainTest : AppTest() {

    /**
     * single throws when no fragment or more than one fragment is visible, so each call also
     * checks that exactly one tab page shows.
     */
    private fun visibleTab(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible }

    /** Each bottom tab shows its own page and hides the one before. */
    @Test
    fun tabs_showTheirPages() {
        val main = loggedInMain()
        // Kept so that the last step can compare by identity: returning home must show this same
        // fragment again, not a new one.
        val home = visibleTab(main)

        main.findViewById<View>(R.id.tab_my).performClick()
        idleUntil("the my page") { visibleTab(main) is MyFragment }
        assertFalse(home.isVisible)

        main.findViewById<View>(R.id.tab_borrow).performClick()
        idleUntil("the borrow page") { visibleTab(main) is BorrowFragment }

        main.findViewById<View>(R.id.tab_home).performClick()
        idleUntil("the home page again") { visibleTab(main) === home }
    }

    /** An answer with status 2 (the token is no longer known) clears the user and opens the login screen. */
    @Test
    fun expiredSession_sendsBackToLogin() {
        val main = loggedInMain()
        // The token is changed in place, so the request the my page makes as it opens carries a
        // token the backend does not know.
        CONST.userInfo!!.token = "expired"
        main.findViewById<View>(R.id.tab_my).performClick()
        follow(main, LoginActivity::class.java)
        assertEquals("登录失效,请重新登录?", latestToast())
        assertNull(CONST.userInfo)
        assertTrue(main.isFinishing)
    }
}
