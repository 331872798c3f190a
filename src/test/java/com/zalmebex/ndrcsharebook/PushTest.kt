package com.zalmebex.ndrcsharebook

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.MessageContentActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.SettingActivity
import com.zalmebex.ndrcsharebook.ui.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Push notifications, and the push alias and tags. */
class PushTest : ListScreenTest() {

    @Before @After
    fun servicePlaysNormally() {
        JPushInterface.answer = 0
        JPushInterface.requests.clear()
    }

    /** Sends the broadcast the push service sends the app; a null [extra] leaves out the notification's data. */
    private fun push(action: String, extra: String? = "{}") {
        val intent = Intent("cn.jpush.android.intent.$action").addCategory("com.zalmebex.ndrcsharebook").putExtra("cn.jpush.android.NOTIFICATION_ID", 1)
        RuntimeEnvironment.getApplication().sendBroadcast(if (extra == null) intent else intent.putExtra("cn.jpush.android.EXTRA", extra))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun asked() = JPushInterface.requests.map { it.toList() }

    /** Notifications count on the badge; opening one goes to home, the details by isdzs or the conversation. */
    @Test
    fun notification_opensItsScreen() {
        val main = loggedInMain()
        val home = main.supportFragmentManager.findFragmentByTag("tab0")!!.view!!.findViewById<ImageView>(R.id.msg_img)
        idleUntil("the unread mark") { shadowOf(home.drawable).createdFromResId == R.drawable.msg_white_yes }
        // the home page asks for the count more than once as it loads: its last answer comes before the messages are read
        settle()
        CONST.jpush_value = 0
        repeat(5) { push("NOTIFICATION_RECEIVED") }
        assertEquals(5, CONST.jpush_value)

        for (t in listOf("messages", "sysmsgs")) rows(t).forEach { it.addProperty("read", "1") }
        push("NOTIFICATION_OPENED", """{"tuisong":"1"}""")
        idleUntil("the mark refreshed") { shadowOf(home.drawable).createdFromResId == R.drawable.msg_white_no }

        val app = shadowOf(RuntimeEnvironment.getApplication())
        val screens = listOf("b1" to BookDetailsActivity::class.java, "f1" to EBookDetailsActivity::class.java, "nd1" to NormativeDocumentActivity::class.java)
        for ((isdzs, screen) in screens.withIndex()) {
            push("NOTIFICATION_OPENED", """{"tuisong":"2","bookid":"${screen.first}","isdzs":"$isdzs"}""")
            val opened = app.nextStartedActivity
            assertEquals(screen.second.name, opened.component!!.className)
            assertEquals(screen.first, opened.getStringExtra("id"))
            assertEquals(1, opened.getIntExtra("skipToAct", 0))
        }
        push("NOTIFICATION_OPENED", """{"tuisong":"3","userId":"u3"}""")
        val talk = app.nextStartedActivity
        assertEquals(MessageContentActivity::class.java.name, talk.component!!.className)
        assertEquals("u3", talk.getStringExtra("id"))
        assertEquals(0, CONST.jpush_value)
        // a notification without its data opens nothing
        push("NOTIFICATION_OPENED", null)
        assertNull(app.nextStartedActivity)
    }

    /** A notification opened at the first start after an update goes through the guide; its login still opens the book. */
    @Test
    fun notification_opensItsScreenThroughTheGuide() {
        loggedInMain()
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("version", "0.9").commit()
        val guide = passGuide(launch<SplashActivity>(Intent().putExtra("tuisong", 2).putExtra("id", "b1").putExtra("isdzs", "0")))
        val main = follow(guide, MainActivity::class.java)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(BookDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("b1", opened.getStringExtra("id"))
    }

    /** A push for the conversation on screen refreshes it instead of opening another. */
    @Test
    fun notification_refreshesTheOpenConversation() {
        loggedInMain()
        val talk = Robolectric.buildActivity(MessageContentActivity::class.java, Intent().putExtra("id", "u3")).setup().get()
        val list = talk.findViewById<RecyclerView>(R.id.recycler_view)
        row(list, "国富论")
        addRow("messages", "from", "u3", "to", "u2", "type", "3", "linkId", "b6", "title", "平凡的世界", "message", "也不错",
            "createDate", "2020-05-04 10:00", "read", "0")
        push("NOTIFICATION_OPENED", """{"tuisong":"3","userId":"u3"}""")
        row(list, "平凡的世界")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** After login the user's id is the push alias and the unit the tag; logout sets both to "kong". */
    @Test
    fun aliasAndTags_setOnLoginClearedOnLogout() {
        val main = loggedInMain()
        idleUntil("the alias and tags") { asked().containsAll(listOf(listOf("u2", null), listOf(null, setOf("ndrc")))) }

        tap(myPageRow(main, main.getString(R.string.setting)))
        val settings = follow(main, SettingActivity::class.java)
        JPushInterface.requests.clear()
        tap(settings.findViewById(R.id.exit))
        tap(shownDialog("你确定退出登录吗?").findViewById(R.id.tv_dialog_confirm))
        idleUntil("the cleared alias and tags") { asked().containsAll(listOf(listOf("kong", null), listOf(null, setOf("kong")))) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        follow(settings, LoginActivity::class.java)
        assertNull(CONST.userInfo)
    }

    /** When the push service times out (6002), the alias and the tags are sent again 60 s later. */
    @Test
    fun aliasAndTags_retriedAfterTimeout() {
        JPushInterface.answer = 6002
        loggedInMain()
        idleUntil("the first try") { asked().size == 2 }
        JPushInterface.answer = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(listOf(listOf("u2", null), listOf(null, setOf("ndrc"))), asked().drop(2).sortedBy { it[0] == null })
    }
}
