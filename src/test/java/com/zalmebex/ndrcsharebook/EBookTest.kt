package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.tencent.smtt.sdk.TbsReaderView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.ReadEbookActivity
import com.zalmebex.ndrcsharebook.ui.RecommendBookActivity
import com.zalmebex.ndrcsharebook.ui.UserMailListInfoActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

class EBookTest : AppTest() {

    /** The device has its SD card. */
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    /** The reading count of the details' tab, scrolled into view. */
    private fun readCount(d: Activity): CharSequence? {
        d.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(1)
        return d.findViewById<TextView>(R.id.tv_bc_two_count)?.text
    }

    private fun details(id: String): EBookDetailsActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), EBookDetailsActivity::class.java).putExtra("id", id))

    /** An e-book card of the home channel opens its details: the header, the tabs with their records and related books. */
    @Test
    fun details_showTabsAndRelatedBooks() {
        val main = loggedInMain()
        await("the channel tabs") { shows(main, "电子书") }
        tapTab(main.window.decorView, main.findViewById(R.id.view_pager), "电子书")
        await("the e-book cards") { shows(main, "数字经济概论") }
        tap(scrollTo(main.window.decorView, "中国经济发展报告"))
        val d = follow(main, EBookDetailsActivity::class.java)
        await("the details") { shows(d, "中国经济发展报告", "作者:  课题组  2020-04-01 10:00") }
        scrollTo(d.window.decorView, "数据翔实")
        for (title in listOf("区域协调发展研究", "数字经济概论", "南宁经济指标汇编")) scrollTo(d.window.decorView, title)

        d.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(1)
        await("the tabs in the list") { d.findViewById<View>(R.id.view_choice_bc_three)?.isShown == true }
        tap(d.findViewById(R.id.view_choice_bc_three))
        await("the recommendation records") { shows(d, "暂无记录") && !shows(d, "数据翔实") }
    }

    private fun read(d: Activity, title: String) {
        await("the details") { shows(d, title) }
        tap(d.findViewById(R.id.tv_readBook))
    }

    /** A PDF e-book is counted as read, downloaded and shown with its pages; leaving the reader reloads the counts. */
    @Test
    fun read_pdfShowsItsPagesAndCountsTheRead() {
        loggedInMain()
        val d = details("f1")
        read(d, "中国经济发展报告")
        val intent = startedIntent(d, ReadEbookActivity::class.java)
        val reader = Robolectric.buildActivity(ReadEbookActivity::class.java, intent).setup().get()
        await("the PDF's pages") { reader.findViewById<PDFView>(R.id.pdfView).pageCount == 3 }

        tap(reader.findViewById(R.id.view_back))
        assertTrue(reader.isFinishing)
        assertEquals(1167, shadowOf(reader).resultCode)
        // the reader's count of the read reaches the server before the details reload
        settle()
        shadowOf(d).receiveResult(intent, 1167, null)
        await("one reading record") { readCount(d) == "（1）" }
    }

    /** An e-book read in the web reader is counted; leaving it saves the page it was opened at (7), and it closes cleanly. */
    @Test
    fun read_webReaderSavesThePageItWasOpenedAt() {
        loggedInMain()
        val d = details("f2")
        read(d, "南宁经济指标汇编")
        val intent = startedIntent(d, WebActivity2::class.java)
        assertEquals("7", intent.getStringExtra("lastReadPage"))
        assertTrue(intent.getStringExtra("url")!!.contains("bookId=1589502851533"))
        val web = Robolectric.buildActivity(WebActivity2::class.java, intent).setup()
        val view = web.get().findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).view as WebView
        tap(web.get().findViewById(R.id.view_back))
        assertTrue(web.get().isFinishing)
        web.pause()
        // the reader page has no later position to report
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        web.stop().destroy()

        settle()
        shadowOf(d).receiveResult(intent, 0, null)
        await("the reload") { readCount(d) == "（1）" }
        tap(d.findViewById(R.id.tv_readBook))
        assertEquals("7", startedIntent(d, WebActivity2::class.java).getStringExtra("lastReadPage"))
    }

    /** A guest gets the dialog instead of a reader. */
    @Test
    fun read_guestIsRefused() {
        loggedInMain("13800000004", "abc12345")
        read(details("f1"), "中国经济发展报告")
        await("the dialog") { "您当前是游客用户，贵单位加入示例阅读平台子站后即可阅读共享资料" in dialogTexts() }
        val nd = launch<NormativeDocumentActivity>(Intent(RuntimeEnvironment.getApplication(), NormativeDocumentActivity::class.java).putExtra("id", "nd1"))
        read(nd, "关于进一步做好价格监测工作的通知")
        await("the dialog") { "您当前是游客用户，贵单位加入发改书吧子站后即可阅读共享资料" in dialogTexts() }
        assertNull(shadowOf(nd).nextStartedActivity)
    }

    /** Collecting and uncollecting an e-book. */
    @Test
    fun collect_thenUncollect() {
        loggedInMain()
        val d = details("f3")
        await("the details") { shows(d, "区域协调发展研究") }
        val star = d.findViewById<ImageView>(R.id.img_collection)
        tap(star)
        await("collected") { latestToast() == "收藏成功" }
        assertEquals(R.drawable.collection_red, shadowOf(star.drawable).createdFromResId)
        tap(star)
        await("uncollected") { latestToast() == "已取消收藏" }
        assertEquals(R.drawable.collection_gray, shadowOf(star.drawable).createdFromResId)
    }

    /** A recommendation needs a text; once sent it is in the records, and it can be withdrawn. */
    @Test
    fun recommend_thenWithdraw() {
        loggedInMain()
        val d = details("f3")
        await("the details") { shows(d, "区域协调发展研究") }
        tap(d.findViewById(R.id.img_recommend))
        val intent = startedIntent(d, RecommendBookActivity::class.java)
        assertEquals("f3", intent.getStringExtra("id"))
        val rec = Robolectric.buildActivity(RecommendBookActivity::class.java, intent).setup().get()
        tap(rec.findViewById(R.id.submit))
        assertEquals("内容不能为空", latestToast())
        rec.type(R.id.et_content, "区域研究的好书")
        tap(rec.findViewById(R.id.submit))
        await("the confirmation") { "你已成功提交!点击确定返回" in dialogTexts() }
        tapText(dialog()!!.window!!.decorView, "确定")
        assertEquals(1166, shadowOf(rec).resultCode)
        shadowOf(d).receiveResult(intent, 1166, null)
        await("the recommendation in the records") { listShows(d.window.decorView, "区域研究的好书") }

        await("the records to finish loading") { listShows(d.window.decorView, "数字经济概论") }
        tap(d.findViewById(R.id.img_recommend))
        await("the question") { "亲,确定取消推荐?" in dialogTexts() }
        tapText(dialog()!!.window!!.decorView, "确定")
        await("the records without it") { listShows(d.window.decorView, "暂无记录") }
        assertFalse(listShows(d.window.decorView, "区域研究的好书"))
    }

    /** The provider's card opens from the details; without a provider a dialog says whom to ask. */
    @Test
    fun contactProvider_opensTheCardOrSaysWhomToAsk() {
        loggedInMain()
        val d = details("f1")
        await("the details") { shows(d, "中国经济发展报告") }
        tap(d.findViewById(R.id.contact_rl))
        assertEquals("u1", startedIntent(d, UserMailListInfoActivity::class.java).getStringExtra("id"))

        val none = details("f5")
        await("the details") { shows(none, "兵团年鉴") }
        tap(none.findViewById(R.id.contact_rl))
        await("the dialog") { "亲,请联系管理员联系提供者." in dialogTexts() }
        assertNull(shadowOf(none).nextStartedActivity)
    }

    /** In both web screens, a document linked in a page is downloaded and handed to the reader view in place; back hides it; an archive is refused. */
    @Test
    fun linkedDocument_isDownloadedIntoTheReaderView() {
        loggedInMain()
        for (screen in listOf(WebActivity::class.java, WebActivity2::class.java)) {
            val web = Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", "http://books.example:8081/news/n1.html").putExtra("id", "n1").putExtra("from", 1).putExtra("title", "发布会")).setup().get()
            val page = web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview)
            // the page's renderer hands the tapped links to the app
            page.webViewClient.shouldOverrideUrlLoading(page, "http://books.example:8081/files/attach/plan.zip")
            assertEquals("压缩文件不可查阅，如有需要请移至官网查阅！", latestToast())
            page.webViewClient.shouldOverrideUrlLoading(page, "http://books.example:8081/files/pdf/nd2.pdf")
            val reader = web.findViewById<ViewGroup>(R.id.tbsView)
            await("the reader view") { reader.isShown && reader.childCount == 1 }
            assertTrue(reader.getChildAt(0) is TbsReaderView)
            assertTrue(File(CONST.ebookPath + "nd2.pdf").delete())
            tap(web.findViewById(R.id.view_back))
            assertFalse(reader.isShown)
            assertFalse(web.isFinishing)
        }
    }
}
