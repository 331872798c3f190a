/*
 * Robolectric tests for the item side of the my page: collections, footprints, a file-sharing
 * request, calling the administrator and the pages opened by menu links. call writes the backend's
 * state directly over HTTP with the logged-in user's token, so each test runs myPage first and
 * calls call only after that. The UI is then opened and checked against that state. opensPage
 * covers the menu entries that only start another activity, and it checks the title and url extras
 * of the started intent.
 */
package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.frag.collection.CollectionBookFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionEbookFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionNewsFragment
import com.zalmebex.ndrcsharebook.frag.collection.CollectionVideoFragment
import com.zalmebex.ndrcsharebook.ui.FileApplicationActivity
import com.zalmebex.ndrcsharebook.ui.MyCollectionActivity
import com.zalmebex.ndrcsharebook.ui.MyTracksActivity
import com.zalmebex.ndrcsharebook.ui.StatisticalCenterActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * h1600dp makes the screen tall enough for the whole my page list to be laid out, so tapText can
 * reach its lower entries.
 */
@Config(qualifiers = "h1600dp")
class MyItemsTest : AppTest() {

    /** What the logged-in user does elsewhere in the app (collecting, viewing), told to the backend directly. */
    private fun call(ca: String, param: String, value: String) {
        // "Book/collect_add" gives c = Book and a = collect_add; a string without "/" has no
        // second part, so the destructuring throws.
        val (c, a) = ca.split("/")
        // The token comes from CONST.userInfo, which is only set once a user has logged in; before
        // that the !! throws. The values are put into the query without encoding.
        val con = URL("http://127.0.0.1:${server.port()}/center?m=App&c=$c&a=$a&token=${CONST.userInfo!!.token}&$param=$value").openConnection() as HttpURLConnection
        // The check only requires a "status" key in the reply, not any particular value of it.
        assertTrue(con.inputStream.reader().readText().contains("\"status\""))
    }

    /** Opens [label] on the my page and checks the web page it opens. */
    private fun <T : Activity> opensPage(label: String, cls: Class<T>, title: String, url: String) {
        val main = myPage()
        tapText(main.window.decorView, label)
        val page = follow(main, cls)
        assertEquals(title, page.intent.getStringExtra("title"))
        // The url is passed as the assertion message, so a failure shows the url that was actually
        // opened.
        assertTrue(page.intent.getStringExtra("url")!!, page.intent.getStringExtra("url")!!.contains(url))
    }

    /** Each tab of my collection shows its own items. */
    @Test
    fun collection_eachTabItsItems() {
        // myPage comes first so that call finds a logged-in token.
        val main = myPage()
        call("Information/Collection", "id", "n1")
        call("FileInfoCollection/Add", "id", "f1")
        call("VideoCollection/Add", "id", "v2")
        call("Book/collect_add", "bookid", "b3")
        call("Book/collect_add", "bookid", "b6")
        tapText(main.window.decorView, "我的收藏")
        val coll = follow(main, MyCollectionActivity::class.java)
        val tabs = listOf(CollectionNewsFragment::class.java to listOf("国家发展改革委召开专题新闻发布会"),
            CollectionEbookFragment::class.java to listOf("中国经济发展报告"),
            CollectionVideoFragment::class.java to listOf("价格改革问答"),
            CollectionBookFragment::class.java to listOf("经济学原理", "平凡的世界"))
        // The tab is chosen by setting the pager's currentItem, and its fragment is found by
        // class; single throws if no fragment of that class, or more than one, is attached.
        tabs.forEachIndexed { i, (cls, titles) ->
            coll.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager).currentItem = i
            // A function rather than a value, so every poll looks the fragment and its view up
            // again.
            val tab = { coll.supportFragmentManager.fragments.single { cls.isInstance(it) }.view!! }
            idleUntil("tab $i's items") { visibleTexts(tab()).containsAll(titles) }
            // Every title of the other tabs; for the book tab (i = 3) that is the news, e-book and
            // video titles.
            val others = tabs.flatMap { it.second } - titles
            // Once this tab's own items are shown, none of the other tabs' items may be among
            // them.
            assertFalse(visibleTexts(tab()).any { it in others })
        }
    }

    /** My footprints list what the user has viewed. */
    @Test
    fun footprints_listViewedItems() {
        val main = myPage()
        // These calls hit detail endpoints as the app would when the items are opened, so the
        // backend records them as viewed.
        call("Book/bookdetail", "bookid", "b4")
        call("FileInfo/BookDetail", "id", "f3")
        call("Information/IsCollection", "id", "n2")
        tapText(main.window.decorView, "我的足迹")
        val tracks = follow(main, MyTracksActivity::class.java)
        idleUntil("the footprints") { visibleTexts(tracks).containsAll(listOf("管理的实践", "区域协调发展研究", "重要商品价格监测周报")) }
        // drawn again, the e-book still names its author once
        tracks.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
        // Runs the main looper for 100 ms so that the rebind is drawn before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(visibleTexts(tracks).contains("作者：李明  2019-12-01"))
    }

    /** A file-sharing request is sent (an empty name is refused) and the backend holds it. */
    @Test
    fun fileShareRequest_sent() {
        val main = myPage()
        tapText(main.window.decorView, "文件共享申请")
        val apply = follow(main, FileApplicationActivity::class.java)
        // Only the remarks are filled in, so the first submit has no file name.
        apply.type(R.id.et_remarks, "请共享电子版")
        tap(apply.findViewById(R.id.tv_submit))
        assertEquals("文件名称不能为空", latestToast())
        apply.type(R.id.et_bookName, "价格监测年报")
        tap(apply.findViewById(R.id.tv_submit))
        idleUntil("the request sent") { apply.isFinishing }
        // The newest record in the server's fileapps table is taken as the one just sent.
        val held = server.table("fileapps").last().asJsonObject
        // The request must hold the name, the remarks and the id of the user that myPage logged
        // in, expected to be u2.
        assertEquals(listOf("价格监测年报", "请共享电子版", "u2"), listOf("name", "remarks", "userId").map { held.get(it).asString })
    }

    /** The library administrator is called after the confirmation. */
    @Test
    fun administrator_called() {
        val main = myPage()
        tapText(main.window.decorView, "联系管理员")
        // The confirmation dialog shows the administrator's number, and the call below must use
        // that same number.
        assertEquals("确定拨打管理员电话吗?\n010-68500001", dialog()!!.findViewById<android.widget.TextView>(R.id.tv_content).text.toString())
        confirmDialog()
        // The activity started after the confirmation must be a direct call (ACTION_CALL) to a
        // tel: URI, not a dial screen.
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:010-68500001"), call.data)
    }

    @Test
    fun manual_opensItsPage() = opensPage("操作手册", WebActivity::class.java, "操作手册", "/webpage/h5/instructionsHome.html?id=ndrc")

    /** The help centre and the other menu links come from the server. */
    @Test
    fun helpCentre_andServerLinks() {
        // opensPage calls myPage on each call, so each link is checked from a new my page.
        opensPage("帮助中心", WebActivity::class.java, "帮助中心", "c=Center&a=Help&id=ndrc")
        opensPage("国家图书馆", WebActivity::class.java, "国家图书馆", "/webpage/nlc.html")
    }

    @Test
    fun ranking_opensItsPage() = opensPage("阅读排行", WebActivity::class.java, "阅读排行", "c=Center&a=Ranking&id=ndrc")

    @Test
    fun statistics_opensItsPage() = opensPage("统计中心", StatisticalCenterActivity::class.java, "统计中心", "c=Center&a=Statistics&id=ndrc")
}
