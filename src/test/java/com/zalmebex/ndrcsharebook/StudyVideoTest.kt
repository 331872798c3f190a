package com.zalmebex.ndrcsharebook

import android.view.View
import android.webkit.WebView
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.view.jiaozivideo.MyJZVideoPlayerStandard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so that whole lists are laid out at once. */
@Config(qualifiers = "h2000dp")
class StudyVideoTest : AppTest() {

    private fun tab(main: MainActivity, index: Int): View = main.supportFragmentManager.findFragmentByTag("tab$index")!!.view!!

    private fun homeWithVideos(): MainActivity {
        val main = loggedInMain()
        waitFor("the channel's videos") { "政策解读:十四五规划编制" in visibleTexts(main) }
        settle()
        return main
    }

    /** The list row that shows [title]. */
    private fun row(root: View, title: String): View {
        val found = ArrayList<View>()
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        return rowOf(found.first { it.isShown })
    }

    /** The study tab lists its channel, collects a video and narrows the list by a business class. */
    @Test
    fun studyTab_listsCollectsAndFilters() {
        val main = loggedInMain()
        main.findViewById<View>(R.id.tab_study).performClick()
        waitFor("the study list") { visibleTexts(tab(main, 1)).containsAll(listOf("理论学习", "理论学习第一讲", "理论学习:新发展理念")) }
        tapText(row(tab(main, 1), "理论学习第一讲"), "收藏")
        waitFor("the video collected") { "取消收藏" in visibleTexts(row(tab(main, 1), "理论学习第一讲")) }
        assertEquals("收藏成功", latestToast())
        assertTrue(backendAnswer("Center", "Collection", "type=3").contains("\"id\":\"v3\""))
        val drawer = main.findViewById<View>(R.id.right_recycler_view)
        Thread.sleep(600)
        tab(main, 1).findViewById<View>(R.id.filter_img).performClick()
        waitFor("the classes") { drawerOpen(main) }
        tapText(drawer, "规划")
        tapText(main.window.decorView, "确定")
        waitFor("the narrowed list") { visibleTexts(tab(main, 1)).let { "理论学习:新发展理念" in it && "理论学习第一讲" !in it } }
    }

    /** The National Library tab tells of the reader card once a start and loads its site. */
    @Test
    fun nationalLibraryTab_noticeOnceAndItsSite() {
        val main = loggedInMain()
        main.findViewById<View>(R.id.tab_ebook).performClick()
        // the home page's loading dialog may show too
        fun notices() = dialogsShowing("亲，掌上国图需要使用读者卡登录查看数据资源，请知悉！")
        waitFor("the notice") { notices().isNotEmpty() }
        tapText(notices().single().window!!.decorView, "确定")
        assertEquals("http://books.example:8081/webpage/dzs.html", shadowOf(tab(main, 3).findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        main.findViewById<View>(R.id.tab_home).performClick()
        main.findViewById<View>(R.id.tab_ebook).performClick()
        waitFor("the tab again") { tab(main, 3).isShown }
        settle()
        assertTrue(notices().isEmpty())
    }

    /** The start button of an inline video records the play (playback itself is a renderer, not run here). */
    @Test
    fun video_startButtonRecordsThePlay() {
        val main = homeWithVideos()
        val player = row(main.window.decorView, "价格改革问答").findViewById<MyJZVideoPlayerStandard>(R.id.video_player)
        player.startButton.performClick()
        waitFor("the play recorded") { backendAnswer("Center", "History").contains("\"id\":\"v2\"") }
    }

    /** A channel's video is collected and uncollected. */
    @Test
    fun video_collectAndUncollect() {
        val main = homeWithVideos()
        val title = "政策解读:十四五规划编制"
        tapText(row(main.window.decorView, title), "收藏")
        waitFor("the video collected") { "取消收藏" in visibleTexts(row(main.window.decorView, title)) }
        assertEquals("收藏成功", latestToast())
        assertTrue(backendAnswer("Center", "Collection", "type=3").contains("\"id\":\"v1\""))
        tapText(row(main.window.decorView, title), "取消收藏")
        waitFor("the video uncollected") { "收藏" in visibleTexts(row(main.window.decorView, title)) }
        assertEquals("已取消收藏", latestToast())
        assertFalse(backendAnswer("Center", "Collection", "type=3").contains("\"id\":\"v1\""))
    }
}
