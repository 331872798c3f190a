package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.ReadNDActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DocumentTest : AppTest() {

    private fun document(id: String): NormativeDocumentActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), NormativeDocumentActivity::class.java).putExtra("id", id))

    /** The normative-documents channel lists the documents with the publisher's link, which opens in the web view. */
    @Test
    fun channel_listsDocumentsAndThePublisherLink() {
        val main = loggedInMain()
        await("the channel tabs") { shows(main, "规范文件") }
        tapTab(main.window.decorView, main.findViewById(R.id.view_pager), "规范文件")
        await("the documents") { shows(main, "国家级专项规划管理暂行办法", "更多规范文件请访问:  ") }
        tapText(main, "http://books.example:8081/webpage/press.html")
        val press = startedIntent(main, WebActivity::class.java)
        assertEquals("http://books.example:8081/webpage/press.html", press.getStringExtra("url"))
        assertEquals("政策发布", press.getStringExtra("title"))

        tap(scrollTo(main.window.decorView, "关于进一步做好价格监测工作的通知"))
        assertEquals("nd1", startedIntent(main, NormativeDocumentActivity::class.java).getStringExtra("id"))
    }

    /** A document's details show its header, the tabs with their records and related documents, which open in turn. */
    @Test
    fun details_showTabsAndRelatedDocuments() {
        loggedInMain()
        val d = document("nd1")
        await("the details") { shows(d, "关于进一步做好价格监测工作的通知", "发改价格〔2020〕1号", "通知", "价格") }
        await("the related documents") { listShows(d.window.decorView, "南宁市政府投资项目管理办法") }
        assertTrue(listShows(d.window.decorView, "谏言献策"))
        tap(scrollTo(d.window.decorView, "国家级专项规划管理暂行办法"))
        assertEquals("nd2", startedIntent(d, NormativeDocumentActivity::class.java).getStringExtra("id"))
    }

    /** A document with a reading address opens in the reader's web view and is counted as read. */
    @Test
    fun read_opensTheReadingAddressAndCountsTheRead() {
        loggedInMain()
        val d = document("nd1")
        await("the details") { shows(d, "关于进一步做好价格监测工作的通知") }
        tap(d.findViewById(R.id.tv_readBook))
        val intent = startedIntent(d, ReadNDActivity::class.java)
        val reader = Robolectric.buildActivity(ReadNDActivity::class.java, intent).setup().get()
        assertEquals("http://books.example:8081/nd/nd1.html", reader.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).url)
        tap(reader.findViewById(R.id.view_back))
        assertEquals(1167, shadowOf(reader).resultCode)
        // the reader's count of the read reaches the server before the details reload
        settle()
        shadowOf(d).receiveResult(intent, 1167, null)
        await("one reading record") {
            d.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(1)
            d.findViewById<TextView>(R.id.tv_bc_two_count)?.text == "（1）"
        }
    }
}
