/*
 * Robolectric tests for the unit that account 13800000003 belongs to, whose home tab is a page of
 * its own: the home page blocks and columns, the business-class filter of a second-level column,
 * the economic indicators reader and the spirit block. nanNingHome logs in and waits for a known
 * home page title before any test goes on. Most checks tap an element and inspect the intent the
 * home page started, using startedIntent, instead of running the started screen. The one exception
 * is WebActivity2, which is built from that intent and then closed.
 */
package com.zalmebex.ndrcsharebook

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.TwoLevelColumnActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A tall screen, so that whole lists are laid out at once. */
@Config(qualifiers = "h2000dp")
class NanNingTest : AppTest() {

    /** 13800000003 belongs to the Nanning-style unit: the home tab is its own page. */
    private fun nanNingHome(): MainActivity {
        // This account is the one expected to land on that home page.
        val main = loggedInMain("13800000003", "abc12345")
        waitFor("the Nanning home page") { "南宁市招商引资成果发布" in visibleTexts(main) }
        return main
    }

    /** Carousel, weather, spirit marquee and the column block, whose four tabs show their titles and open them (发展规划 has only three). */
    @Test
    fun homePage_showsItsBlocksAndColumns() {
        // filter copies the matching records into a separate list, so the removals do not change
        // the table while it is being iterated; the four news records are gone before the page
        // first loads.
        server.table("news").run { filter { it.asJsonObject["id"].asString in setOf("nn21", "nn22", "nn23", "nn24") }.forEach { remove(it) } }
        val main = nanNingHome()
        val screen = main.window.decorView
        assertTrue(visibleTexts(main).containsAll(listOf("晴 25℃", "对党忠诚 谋划统筹 落实服务 勤政廉洁", "南宁市发展改革工作会议召开",
            "新闻动态", "文件专栏", "资源专栏", "规划专栏", "经济指标")))
        tapText(screen, "文件专栏")
        waitFor("the file column") { "南宁市政府投资项目管理办法" in visibleTexts(main) }
        tapText(screen, "南宁市政府投资项目管理办法")
        // A file column entry opens NormativeDocumentActivity with that document's id.
        assertEquals("nd3", startedIntent(main, NormativeDocumentActivity::class.java).getStringExtra("id"))
        tapText(screen, "资源专栏")
        waitFor("the resource column") { "资源共享:调研报告" in visibleTexts(main) }
        tapText(screen, "规划专栏")
        waitFor("the planning column") { "南宁市交通发展规划" in visibleTexts(main) }
        // Of the seven line views, only the ones shown are kept, so hidden rows drop out; exactly
        // three planning titles must remain, in this order.
        val lines = listOf(R.id.tv_rl_one_content, R.id.tv_rl_two_content, R.id.tv_rl_three_content, R.id.tv_rl_four_content,
            R.id.tv_rl_five_content, R.id.tv_rl_six_content, R.id.tv_rl_seven_content).map { screen.findViewById<android.widget.TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
        assertEquals(listOf("南宁市十四五规划前期研究", "南宁市国土空间规划纲要", "南宁市交通发展规划"), lines)
        tapText(screen, "南宁市交通发展规划")
        startedIntent(main, WebActivity::class.java).run {
            assertEquals("南宁市交通发展规划", getStringExtra("title"))
            // An entry from the column block is started with from = 1; the spirit block below uses
            // 3.
            assertEquals(1, getIntExtra("from", 0))
        }
        // Tapping the planning column's title once more, while it is already selected, opens the
        // column itself as a second-level column with id nc4.
        tapText(screen, "规划专栏")
        startedIntent(main, TwoLevelColumnActivity::class.java).run {
            assertEquals("nc4", getStringExtra("id"))
            assertEquals("发展规划", getStringExtra("title"))
        }
    }

    /** A second-level column lists its news; two business classes narrow it, reset brings it back. */
    @Test
    fun secondLevelColumn_filtersByBusinessClass() {
        val main = nanNingHome()
        tapText(main.window.decorView, "新闻动态")
        val column = follow(main, TwoLevelColumnActivity::class.java)
        waitFor("the column's news") { visibleTexts(column).containsAll(listOf("南宁要闻", "重大项目建设稳步推进", "南宁市一季度经济运行平稳")) }
        Thread.sleep(600)
        column.findViewById<View>(R.id.filter_img).performClick()
        // The drawer's list; the class taps below search only this view, so a news title
        // containing the same word is not tapped by mistake.
        val drawer = column.findViewById<View>(R.id.recycler_view)
        waitFor("the classes") { column.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT) }
        assertTrue(visibleTexts(column).containsAll(listOf("业务分类", "规划", "价格", "投资")))
        tapText(drawer, "规划")
        tapText(drawer, "投资")
        // The two classes are only applied on 确定.
        tapText(column.window.decorView, "确定")
        waitFor("the narrowed column") {
            // One excluded item must go while both chosen items stay, so a list that was not
            // narrowed does not pass.
            visibleTexts(column).let { "重大项目建设稳步推进" in it && "南宁市发展改革工作会议召开" in it && "南宁市一季度经济运行平稳" !in it }
        }
        Thread.sleep(600)
        column.findViewById<View>(R.id.filter_img).performClick()
        waitFor("the drawer again") { column.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT) }
        tapText(column.window.decorView, "重置")
        // 重置 clears the chosen classes, and 确定 applies the cleared filter, which brings the whole
        // column back.
        tapText(column.window.decorView, "确定")
        waitFor("the whole column") { "南宁市一季度经济运行平稳" in visibleTexts(column) }
    }

    /** The economic indicators cell opens WebActivity2, which closes again. */
    @Test
    fun economicIndicators_openAndClose() {
        val main = nanNingHome()
        tapText(main.window.decorView, "经济指标")
        val intent = startedIntent(main, WebActivity2::class.java)
        // The extras are compared with fixed values taken from the home page's data.
        assertEquals("1589502851533", intent.getStringExtra("bookId"))
        assertEquals(130, intent.getIntExtra("iseIn", 0))
        // The reader is built from the very intent the home page started, so it gets the same
        // extras.
        val controller = Robolectric.buildActivity(WebActivity2::class.java, intent).setup()
        Thread.sleep(600)
        controller.get().findViewById<View>(R.id.view_back).performClick()
        waitFor("the reader to close") { controller.get().isFinishing }
        // Takes the reader through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy()
    }

    /** The spirit block opens the spirit page. */
    @Test
    fun spiritBlock_opensTheSpiritPage() {
        val main = nanNingHome()
        Thread.sleep(600)
        main.findViewById<View>(R.id.view_nn_spirit_head).performClick()
        startedIntent(main, WebActivity::class.java).run {
            assertEquals(3, getIntExtra("from", 0))
            // The spirit page opens a fixed url on the example server.
            assertEquals("http://server.example:11380/fgsb/index.html", getStringExtra("url"))
        }
    }
}
