/*
 * Drives the settings screens reached from the "my" page and checks their effects on the app's
 * CONST state, the test server's tables, dialogs, toasts and started screens. Each test taps as a
 * person would, then runs the main looper, by idleUntil or a fixed idleFor, so the app's delayed
 * work lands before the assertions. The update tests write the offer into the server's config
 * through offerUpdate before loggedInMain, because the offer appears after login.
 */
package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.AboutActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.ProposalActivity
import com.zalmebex.ndrcsharebook.ui.SettingActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.utils.update.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * A tall screen keeps every settings row laid out and shown, since tap fails on a view that is not
 * shown.
 */
@Config(qualifiers = "h1600dp")
class SettingsTest : AppTest() {

    /**
     * Opens settings by tapping the "设置" text on the my page, then takes the screen that tap
     * started.
     */
    private fun settings(): SettingActivity {
        val main = myPage()
        tapText(main.window.decorView, "设置")
        return follow(main, SettingActivity::class.java)
    }

    /** The push switch turns push off and on again through the server. */
    @Test
    fun push_offAndOn() {
        val settings = settings()
        val switch = settings.findViewById<CompoundButton>(R.id.switch_button)
        assertTrue(switch.isChecked)
        tap(switch)
        // The switch's checked state and istuisong are inverse: "1" means push off and "0" means
        // on.
        idleUntil("push off") { CONST.userInfo!!.istuisong == "1" }
        assertFalse(switch.isChecked)
        // Checks the flag stored on the server, not only the local user copy.
        assertEquals("1", server.table("users")[1].asJsonObject.get("istuisong").asString)
        tap(switch)
        idleUntil("push on") { CONST.userInfo!!.istuisong == "0" }
        assertTrue(switch.isChecked)
    }

    /** The downloaded files are cleared after the confirmation; then an empty cache is told so. */
    @Test
    fun cache_clearedThenEmpty() {
        File(CONST.path, "ebook").mkdirs()
        File(CONST.path, "ebook/f1.pdf").writeBytes(ByteArray(2048))
        File(CONST.path, "manual.doc").writeBytes(ByteArray(1024))
        val settings = settings()
        // The two files total 2048 + 1024 = 3072 bytes, shown as 3.00KB.
        assertEquals("3.00KB", settings.findViewById<TextView>(R.id.tv_cache).text.toString())
        tap(settings.findViewById(R.id.clearCache_ll))
        assertTrue(dialogTexts().contains("确定要清除缓存吗？"))
        confirmDialog()
        // Three seconds of looper time let the clearing, which finishes after a delay, update the
        // size label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("0.00KB", settings.findViewById<TextView>(R.id.tv_cache).text.toString())
        assertFalse(File(CONST.path, "manual.doc").exists())

        // A fresh settings screen with nothing cached answers the tap with a toast instead of the
        // confirmation dialog.
        val again = launch<SettingActivity>()
        tap(again.findViewById(R.id.clearCache_ll))
        assertEquals("图片缓存为空,不需要清除?", latestToast())
    }

    /** Logging out clears the user and opens the login screen. */
    @Test
    fun logout_opensLogin() {
        val settings = settings()
        tap(settings.findViewById(R.id.exit))
        assertTrue(dialogTexts().contains("你确定退出登录吗?"))
        confirmDialog()
        // Two seconds of looper time let the delayed switch to the login screen run before it is
        // followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        follow(settings, LoginActivity::class.java)
        assertNull(CONST.userInfo)
        assertTrue(settings.isFinishing)
    }

    /** About shows the version and opens its history. */
    @Test
    fun about_showsVersionAndHistory() {
        val settings = settings()
        tap(settings.findViewById(R.id.about_ll))
        val about = follow(settings, AboutActivity::class.java)
        assertTrue(visibleTexts(about).contains("版本号ver1.0.0"))
        tap(about.findViewById(R.id.version_history_ll))
        val web = follow(about, WebActivity::class.java)
        assertEquals("版本历史", web.intent.getStringExtra("title"))
        assertTrue(web.intent.getStringExtra("url")!!.contains("c=Public&a=VersionHistory&type=1&id=ndrc"))
    }

    /** A suggestion is sent from About; an empty one is refused. */
    @Test
    fun suggestion_sent() {
        val settings = settings()
        tap(settings.findViewById(R.id.about_ll))
        val about = follow(settings, AboutActivity::class.java)
        tap(about.findViewById(R.id.proposal_ll))
        val proposal = follow(about, ProposalActivity::class.java)
        // Text of spaces alone counts as empty and is refused.
        proposal.type(R.id.et_content, "  ")
        tap(proposal.findViewById(R.id.submit))
        assertEquals("反馈内容不能为空", latestToast())
        proposal.type(R.id.et_content, "希望增加夜间模式")
        tap(proposal.findViewById(R.id.submit))
        idleUntil("the thanks") { dialogTexts().contains("你已成功提交!点击确定返回") }
        confirmDialog()
        assertTrue(proposal.isFinishing)
        assertEquals("希望增加夜间模式", server.table("feedback").last().asJsonObject.get("content").asString)
    }

    private fun offerUpdate(up: String) {
        // versionCode "2" is the offered version, and up picks the kind of offer: "0" shows a
        // "later" button and "1" shows none.
        server.db.getAsJsonObject("config").getAsJsonObject("update").run {
            addProperty("versionCode", "2"); addProperty("up", up); addProperty("updateMessage", "1.1.0: 新增阅读排行")
        }
    }

    /** After login the newer version is offered, downloaded by DownloadService and handed to the installer. */
    @Test
    fun update_downloadedAndInstalled() {
        offerUpdate("0")
        // External storage is marked as mounted before login, so it is already mounted when the
        // update offer is accepted and the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = loggedInMain()
        idleUntil("the update offer") { dialogTexts().contains("发现新版本") }
        assertTrue(dialogTexts().containsAll(listOf("1.1.0: 新增阅读排行", "以后再说", "立即更新")))
        confirmDialog()

        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadService::class.java.name, download.component!!.className)
        // Robolectric does not run a started service by itself, so the test builds DownloadService
        // from the captured intent and delivers one start command.
        Robolectric.buildIntentService(DownloadService::class.java, download).create().startCommand(0, 1)
        var install: Intent? = null
        // Keeps polling until some activity has started, and keeps that intent for the checks
        // below.
        idleUntil("the installer") { install = shadowOf(main).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The downloaded package must be saved as app-update.apk under CONST.APKPath and must not
        // be empty.
        assertTrue(File(CONST.APKPath, "app-update.apk").readText().isNotEmpty())
    }

    /** A forced update offers no "later". */
    @Test
    fun update_forcedHasNoLater() {
        offerUpdate("1")
        loggedInMain()
        idleUntil("the update offer") { dialogTexts().contains("发现新版本") }
        // A forced update (up "1") must not offer "以后再说".
        assertFalse(dialogTexts().contains("以后再说"))
    }
}
