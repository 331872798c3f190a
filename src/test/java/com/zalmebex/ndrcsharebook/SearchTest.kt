package com.zalmebex.ndrcsharebook

import org.robolectric.annotation.Config

import android.support.v7.widget.RecyclerView

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.search.SearchEbookFragment
import com.zalmebex.ndrcsharebook.frag.search.SearchVideoFragment
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.MainSearchActivity
import com.zalmebex.ndrcsharebook.ui.MainSearchContentActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.ShareSingleChoiceActivity
import com.zalmebex.ndrcsharebook.ui.SpeechSearchActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class SearchTest : AppTest() {

    /** The search screen as the home page's search box opens it, for the user logged in. */
    private fun searchScreen(main: MainActivity): ActivityController<MainSearchActivity> {
        await("the home page") { main.findViewById<View>(R.id.view_search)?.isShown == true }
        tap(main.findViewById(R.id.view_search))
        return Robolectric.buildActivity(MainSearchActivity::class.java, startedIntent(main, MainSearchActivity::class.java)).setup()
    }

    private fun search(s: MainSearchActivity, key: String): MainSearchContentActivity {
        s.type(R.id.ed_search, key)
        tap(s.findViewById(R.id.tv_search))
        return follow(s, MainSearchContentActivity::class.java)
    }

    /** An empty key is refused; a typed key opens its results, which load at once; it joins my history, whose chip searches again. */
    @Test
    fun keyword_opensResultsAndJoinsHistory() {
        val sc = searchScreen(loggedInMain())
        val s = sc.get()
        await("the hot keywords") { shows(s.findViewById<View>(R.id.hot_recycler_view), "经济", "规划") }
        tap(s.findViewById(R.id.tv_search))
        assertEquals("请输入关键字?", latestToast())

        val r = search(s, " 经济 ")
        assertEquals("经济", r.intent.getStringExtra("key"))
        await("the news found") { shows(r, "思享汇:数字经济专题讲座") }

        sc.pause().resume()
        await("my history") { shows(s.findViewById<View>(R.id.history_recycler_view), "经济") }
        tapText(s.findViewById<View>(R.id.history_recycler_view), "经济")
        assertEquals("经济", follow(s, MainSearchContentActivity::class.java).intent.getStringExtra("key"))
    }

    /** Clearing my history empties it; with none left, the screen says so. */
    @Test
    fun clearHistory_emptiesIt() {
        val s = searchScreen(loggedInMain("13800000001", "admin123")).get()
        val history = s.findViewById<View>(R.id.history_recycler_view)
        await("my history") { shows(history, "经济", "规划") }
        tap(s.findViewById(R.id.img_history_clear))
        await("an empty history") { !shows(history, "经济") }
        tap(s.findViewById(R.id.img_history_clear))
        assertEquals("没有搜索历史", latestToast())
    }

    /** Each tab of the results shows its own kind, and what was found opens: news, a document, a video's share with its title. */
    @Test
    fun results_eachTabItsOwn() {
        loggedInMain()
        val r = search(launch(), "价格")
        await("the news") { shows(r, "重要商品价格监测周报") }
        tapText(r, "重要商品价格监测周报")
        assertEquals("n2", startedIntent(r, WebActivity::class.java).getStringExtra("id"))

        val pager = r.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        tapTab(r.window.decorView, pager, "E-Data")
        await("the documents") { shows(r, "关于进一步做好价格监测工作的通知") }
        tapText(r, "关于进一步做好价格监测工作的通知")
        assertEquals("nd1", startedIntent(r, NormativeDocumentActivity::class.java).getStringExtra("id"))

        tapTab(r.window.decorView, pager, "视频")
        await("the videos") { shows(r, "价格改革问答") }
        val videos = r.supportFragmentManager.fragments.single { it is SearchVideoFragment }.view!!
        assertFalse(shows(videos, "重要商品价格监测周报"))
        tap(videos.findViewById(R.id.tv_share))
        val share = startedIntent(r, ShareSingleChoiceActivity::class.java)
        assertEquals("价格改革问答", share.getStringExtra("title"))
        assertEquals(4, share.getIntExtra("from_mark", 0))
    }

    /** The screen says how to start; what the recognizer hears fills the box and is searched. */
    @Test
    fun voice_searchesWhatWasHeard() {
        val s = searchScreen(loggedInMain()).get()
        tap(s.findViewById(R.id.img_talk))
        val speech = follow(s, SpeechSearchActivity::class.java)
        assertTrue(shows(speech, "按住按钮开始说话"))
        val button = speech.findViewById<View>(R.id.img_talk)
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // the recognition service hands the app's listener what it heard, in two words
        val recognizer = speech.javaClass.getDeclaredField("mIat").apply { isAccessible = true }.get(speech)!!
        val listener = recognizer.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(recognizer) as RecognizerListener
        listener.onResult(RecognizerResult("""{"sn":1,"ls":true,"ws":[{"cw":[{"w":"发布","sc":0}]},{"cw":[{"w":"会","sc":0}]}]}"""), true)
        assertEquals("发布会", speech.findViewById<EditText>(R.id.ed_search).text.toString())

        tap(speech.findViewById(R.id.tv_search))
        val r = follow(speech, MainSearchContentActivity::class.java)
        await("the news found") { shows(r, "国家发展改革委召开专题新闻发布会") }
    }

    /** The results of "经济" searched by a logged-in user, on their E-Data tab (the results screen is destroyed by the test). */
    private fun documentsFound(): ActivityController<MainSearchContentActivity> {
        loggedInMain()
        val s = launch<MainSearchActivity>()
        s.type(R.id.ed_search, "经济")
        tap(s.findViewById(R.id.tv_search))
        val screen = Robolectric.buildActivity(MainSearchContentActivity::class.java, startedIntent(s, MainSearchContentActivity::class.java)).setup()
        val r = screen.get()
        tapTab(r.window.decorView, r.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager), "E-Data")
        val documents = r.supportFragmentManager.fragments.single { it is SearchEbookFragment }.view!!
        await("the documents") { listShows(documents, "南宁经济指标汇编") }
        // the filter panels are built from lists the screen asks for as it opens
        settle()
        return screen
    }

    /** Results refined by several classes; a library unit of another office asks before it becomes the current unit. */
    @Test
    fun refine_byClassesAndLibraryUnit() {
        val screen = documentsFound()
        val r = screen.get()
        val pager = r.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        val documents = r.supportFragmentManager.fragments.single { it is SearchEbookFragment }.view!!
        val panel = r.findViewById<View>(R.id.choice_column)
        tapText(r, "业务分类")
        await("the classes") { shows(panel, "规划", "投资") }
        tapText(panel, "规划")
        tapText(panel, "投资")
        tap(r.findViewById(R.id.right_confirm))
        await("the refined documents") { listShows(documents, "中国经济发展报告") && !listShows(documents, "南宁经济指标汇编") }

        tapTab(r.window.decorView, pager, "图书")
        // the first books found come before the unit changes
        settle()
        // the books' unit button shows the current library unit
        tapText(r, "国家发展改革委")
        await("the library units") { shows(panel, "南宁市发展改革委") }
        tapText(panel, "南宁市发展改革委")
        await("the question") { "切换到该单位后将查看该单位的图书，是否切换？" in dialogTexts() }
        assertEquals("ndrc", CONST.unit!!.id)
        tapText(dialog()!!.window!!.decorView, "切换")
        await("the switch") { CONST.unit!!.id == "147d8ba08804440c8ac4a0107ce5e4f7" }
        tap(r.findViewById(R.id.right_confirm))
        // the unit's copy of the book is found
        settle()
        await("the book") { shows(r, "经济学原理") }
        tapText(r, "经济学原理")
        assertEquals("b7", startedIntent(r, BookDetailsActivity::class.java).getStringExtra("id"))
        // leaving the results forgets the choices
        screen.pause().stop().destroy()
    }

    /** Results refined by a column (a second-level one), and the books sorted by another order (the tall screen shows the whole panel). */
    @Test
    @Config(qualifiers = "h2000dp")
    fun refine_byColumnAndBookOrder() {
        val screen = documentsFound()
        val r = screen.get()
        val pager = r.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        val documents = r.supportFragmentManager.fragments.single { it is SearchEbookFragment }.view!!
        val panel = r.findViewById<View>(R.id.choice_column)
        tapText(r, "栏目")
        await("the columns") { shows(panel, "规范文件", "电子书") }
        tapText(panel, "电子书")
        val second = r.findViewById<RecyclerView>(R.id.column_right_recycler_view)
        await("its second-level columns") { shows(second, "电子书") }
        tapText(second, "电子书")
        tap(r.findViewById(R.id.right_confirm))
        await("the column's documents") { !listShows(documents, "南宁经济指标汇编") && listShows(documents, "中国经济发展报告") }

        tapTab(r.window.decorView, pager, "图书")
        settle()
        tapText(r, "最新")
        await("the orders") { shows(panel, "最新上架", "借阅最多") }
        tapText(panel, "借阅最多")
        tap(r.findViewById(R.id.right_confirm))
        settle()
        await("the books by loans") { !panel.isShown && shows(r, "经济学原理") }
        assertEquals(r.findViewById(R.id.tv_second_channel), shownText(r.window.decorView, "借阅最多"))
        screen.pause().stop().destroy()
    }
}
