package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.tencent.smtt.sdk.WebView as X5WebView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.main.MainFragment
import com.zalmebex.ndrcsharebook.frag.main.NanNingMainFragment
import com.zalmebex.ndrcsharebook.ui.ActThinkingActivity
import com.zalmebex.ndrcsharebook.ui.ChoiceUnitActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.UnitSearchActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.view.SuspendButtonLayout
import com.zalmebex.ndrcsharebook.view.picker.model.AllUnits
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Asks the backend replacement, as the logged-in user, what it holds now. */
internal fun backendAnswer(c: String, a: String, params: String = ""): String =
    URL("http://api.example:8081/center?m=App&c=$c&a=$a&token=${CONST.userInfo!!.token}&$params").readText()

/** A tall screen, so that whole lists are laid out at once. */
@Config(qualifiers = "h2000dp")
class HomeTest : AppTest() {

    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tab0")!!

    /** The view of the home tab's channel page [position]. */
    private fun page(main: MainActivity, position: Int): View =
        home(main).childFragmentManager.fragments.last { it.arguments?.getInt("position", -1) == position }.view!!

    private fun loggedInHome(): MainActivity {
        val main = loggedInMain()
        waitFor("the first channel's news") { "重要商品价格监测周报" in visibleTexts(main) }
        // the channel tabs ask for the page again once they show: its answer comes before anything is tapped
        settle()
        return main
    }

    /** Opens the unit picker from the home tab's unit name. */
    private fun openUnitPicker(main: MainActivity): ChoiceUnitActivity {
        Thread.sleep(600)
        home(main).view!!.findViewById<View>(R.id.view_choice_unit).performClick()
        return follow(main, ChoiceUnitActivity::class.java)
    }

    /** Hands the closed screen's result back to the screen that started it, as Android does. */
    private fun returnResult(closed: Activity, to: Activity) {
        waitFor("${closed.javaClass.simpleName} to close") { closed.isFinishing }
        returnTo(to, closed)
    }

    /** Channel/List gives the tabs, each page loads its own channel, and its rows open their screens. */
    @Test
    fun channels_pagesLoadAndOpen() {
        val main = loggedInHome()
        val screen = main.window.decorView
        assertTrue(visibleTexts(main).containsAll(listOf("发改动态", "规范文件", "电子书", "疫情防控", "政策解读:十四五规划编制")))
        assertFalse("关闭" in visibleTexts(page(main, 0)))
        tapText(screen, "重要商品价格监测周报")
        startedIntent(main, WebActivity::class.java).run {
            assertEquals("n2", getStringExtra("id"))
            assertEquals(1, getIntExtra("from", 0))
        }
        tapText(screen, "思享汇:数字经济专题讲座")
        assertEquals("n3", startedIntent(main, ActThinkingActivity::class.java).getStringExtra("id"))
        tapText(screen, "规范文件")
        waitFor("the documents") { "关于进一步做好价格监测工作的通知" in visibleTexts(main) }
        tapText(screen, "关于进一步做好价格监测工作的通知")
        assertEquals("nd1", startedIntent(main, NormativeDocumentActivity::class.java).getStringExtra("id"))
        tapText(screen, "电子书")
        waitFor("the e-books") { "中国经济发展报告" in visibleTexts(main) }
        tapText(screen, "中国经济发展报告")
        assertEquals("f1", startedIntent(main, EBookDetailsActivity::class.java).getStringExtra("id"))
        // a page that left the pager loads again when it comes back
        tapText(screen, "疫情防控")
        waitFor("the epidemic channel") { "关于做好疫情防控工作的通知" in visibleTexts(main) }
        tapText(screen, "规范文件")
        waitFor("the documents again") { "关于进一步做好价格监测工作的通知" in visibleTexts(main) }
    }

    /** A video sub-type narrows the page to its videos; 全部 brings the rest back. */
    @Test
    fun videoSubType_narrowsThePage() {
        val main = loggedInHome()
        tapText(main.window.decorView, "视频")
        waitFor("only the videos") { visibleTexts(page(main, 0)).let { "价格改革问答" in it && "思享汇:数字经济专题讲座" !in it } }
        tapText(main.window.decorView, "全部")
        waitFor("all again") { "思享汇:数字经济专题讲座" in visibleTexts(page(main, 0)) }
    }

    /** Two business classes narrow the list to both; reset brings it back. */
    @Test
    fun businessClasses_narrowAndReset() {
        val main = loggedInHome()
        val drawer = main.findViewById<View>(R.id.right_recycler_view)
        val filter = home(main).view!!.findViewById<ImageView>(R.id.filter_img)
        Thread.sleep(600)
        filter.performClick()
        waitFor("the classes") { drawerOpen(main) }
        assertTrue(visibleTexts(drawer).containsAll(listOf("规划", "价格", "投资")))
        tapText(drawer, "规划")
        tapText(drawer, "投资")
        tapText(main.window.decorView, "确定")
        waitFor("the narrowed list") {
            visibleTexts(page(main, 0)).let { "政策解读:十四五规划编制" in it && "思享汇:数字经济专题讲座" in it && "价格改革问答" !in it }
        }
        assertEquals(R.drawable.filter_red, shadowOf(filter.drawable).createdFromResId)
        Thread.sleep(600)
        filter.performClick()
        waitFor("the classes again") { drawerOpen(main) }
        tapText(main.window.decorView, "重置")
        tapText(main.window.decorView, "确定")
        waitFor("the whole list") { "价格改革问答" in visibleTexts(page(main, 0)) }
    }

    /** The home page reloads as the unit picked, to a Nanning-style unit by search and back by the list. */
    @Test
    fun switchUnit_toNanningAndBack() {
        val main = loggedInHome()
        val choice = openUnitPicker(main)
        Thread.sleep(600)
        choice.findViewById<View>(R.id.view_search).performClick()
        val search = follow(choice, UnitSearchActivity::class.java)
        search.type(R.id.ed_search, "无此单位")
        Thread.sleep(600)
        search.findViewById<View>(R.id.tv_search).performClick()
        waitFor("nothing found") { "没有找到相关的结果" in visibleTexts(search) }
        search.type(R.id.ed_search, "南宁")
        Thread.sleep(600)
        search.findViewById<View>(R.id.tv_search).performClick()
        waitFor("the unit found") { "南宁市发展改革委" in visibleTexts(search) }
        tapText(search.window.decorView, "南宁市发展改革委")
        // the unit is switched on the server before the new home page asks for its columns
        settle()
        returnResult(search, choice)
        returnResult(choice, main)
        waitFor("the Nanning-style home page") { home(main) is NanNingMainFragment && "南宁发改" in visibleTexts(main) }
        waitFor("its columns") { "南宁市发展改革工作会议召开" in visibleTexts(main) }
        assertTrue(backendAnswer("Public", "OfficeList", "isOpen=1").contains("\"oftenList\":[{\"id\":\"147d8ba08804440c8ac4a0107ce5e4f7\""))

        val back = openUnitPicker(main)
        tapText(back.window.decorView, "国家发展改革委")
        returnResult(back, main)
        waitFor("the ordinary home page") { home(main) is MainFragment && "重要商品价格监测周报" in visibleTexts(main) }
        assertEquals("ndrc", CONST.unit!!.id)
    }

    /** The unit switch's rule: picking the unit that is already current closes the picker without a change. */
    @Test
    fun switchUnit_sameUnitChangesNothing() {
        val main = loggedInHome()
        val choice = openUnitPicker(main)
        tapText(choice.window.decorView, "国家发展改革委")
        waitFor("the picker to close") { choice.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choice).resultCode)
    }

    /** The picker's data: a unit key or the recent list sent as null is skipped, and the province list after it is still read. */
    @Test
    fun unitData_nullKeysAreSkipped() {
        val units = AllUnits(JSONObject("""{"nationalDRC":null,"bingTuan":null,"oftenList":null,"list":[{"province":"广西","list":[]}]}"""))
        assertEquals(listOf("广西"), units.list.map { it.province })
    }

    /** A news article opens in the web page, whose star collects and uncollects it. */
    @Test
    fun newsArticle_collectAndUncollect() {
        val main = loggedInHome()
        tapText(main.window.decorView, "重要商品价格监测周报")
        val web = follow(main, WebActivity::class.java)
        assertEquals("http://books.example:8081/news/n2.html", shadowOf(web.findViewById<X5WebView>(R.id.webview).view as WebView).lastLoadedUrl)
        val star = web.findViewById<ImageView>(R.id.img_collection)
        waitFor("the star") { star.drawable != null && shadowOf(star.drawable).createdFromResId == R.drawable.collection_gray }
        Thread.sleep(600)
        star.performClick()
        waitFor("the red star") { shadowOf(star.drawable).createdFromResId == R.drawable.collection_red }
        assertTrue(backendAnswer("Center", "Collection", "type=1").contains("\"id\":\"n2\""))
        Thread.sleep(600)
        star.performClick()
        waitFor("the grey star") { shadowOf(star.drawable).createdFromResId == R.drawable.collection_gray }
        assertFalse(backendAnswer("Center", "Collection", "type=1").contains("\"id\":\"n2\""))
    }

    /** A knowledge-base item hands the user's data to its own pages only. */
    @Test
    fun knowledgeBase_getsTheUserOnSameOriginPages() {
        val main = loggedInHome()
        tapText(main.window.decorView, "重要讲话精神学习专栏")
        val web = follow(main, WebActivity::class.java)
        val view = web.findViewById<X5WebView>(R.id.webview).view as WebView
        val page = "http://books.example:8081/webpage/knowledge_home.html"
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        // the renderer's part: the pages finish loading
        shadowOf(view).webViewClient.onPageFinished(view, "http://elsewhere.example/page.html")
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        shadowOf(view).webViewClient.onPageFinished(view, page)
        assertEquals("javascript:showMessage('u2,13800000002,${CONST.userInfo!!.token}')", shadowOf(view).lastLoadedUrl)
    }

    /** The publisher bar of the documents channel opens its page, and 关闭 hides it. */
    @Test
    fun publisherBar_opensItsPageAndCloses() {
        val main = loggedInHome()
        tapText(main.window.decorView, "规范文件")
        waitFor("the publisher bar") { "http://books.example:8081/webpage/press.html" in visibleTexts(page(main, 1)) }
        tapText(page(main, 1), "http://books.example:8081/webpage/press.html")
        startedIntent(main, WebActivity::class.java).run {
            assertEquals(2, getIntExtra("from", 0))
            assertEquals("政策发布", getStringExtra("title"))
            assertEquals("http://books.example:8081/webpage/press.html", getStringExtra("url"))
        }
        tapText(page(main, 1), "关闭")
        waitFor("the bar gone") { "关闭" !in visibleTexts(page(main, 1)) }
    }

    /** The remote switch shows the floating button, which moves to the epidemic channel. */
    @Test
    fun floatingButton_movesToTheEpidemicChannel() {
        val main = loggedInHome()
        val layout = home(main).view!!.findViewById<SuspendButtonLayout>(R.id.layout)
        waitFor("the floating button") { layout.isShown }
        val button = layout.getChildAt(0)
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitFor("the epidemic channel") { "关于做好疫情防控工作的通知" in visibleTexts(page(main, 3)) }
        assertEquals(3, home(main).view!!.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertFalse(layout.isShown)
    }
}
