/*
 * Tests the unread marks and the message screens against rows held by the test backend. Each test
 * edits or adds backend rows with rows and addRow, logs in, and opens the messages screen from the
 * home header's icon. It then clicks list rows found with row, which scrolls the RecyclerView
 * until the text shows. Each opened screen is checked through the intent it starts, paired by
 * index with a list of expected screen classes, and the backend rows are read back where the test
 * needs them.
 */
package com.zalmebex.ndrcsharebook

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.MessageActivity
import com.zalmebex.ndrcsharebook.ui.MessageContentActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.SystemMessageActivity
import com.zalmebex.ndrcsharebook.ui.UserMailListInfoActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The unread mark, the message list, conversations and system messages. */
class MessageTest : ListScreenTest() {

    /**
     * The resource id the icon's drawable was made from, which tells the unread icon msg_white_yes
     * from msg_white_no.
     */
    private fun mark(img: ImageView) = shadowOf(img.drawable).createdFromResId

    /**
     * The home tab's fragment is found by its tag "tab0", and its view holds the header with the
     * message icon.
     */
    private fun homeHeader(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tab0")!!.view!!

    private fun messages(main: MainActivity): MessageActivity {
        tap(homeHeader(main).findViewById(R.id.msg_img))
        return follow(main, MessageActivity::class.java)
    }

    /** Unread messages mark the home header and my page; read, the mark goes on return from the messages. */
    @Test
    fun unreadMark_onHeaderAndMyPage() {
        val main = loggedInMain()
        val home = homeHeader(main).findViewById<ImageView>(R.id.msg_img)
        // idleUntil is used because the unread count arrives after the page has loaded.
        idleUntil("the home mark") { mark(home) == R.drawable.msg_white_yes }
        main.findViewById<View>(R.id.tab_my).performClick()
        idleUntil("the my page") { main.supportFragmentManager.findFragmentByTag("tab4")?.view != null }
        val my = main.supportFragmentManager.findFragmentByTag("tab4")!!.view!!.findViewById<ImageView>(R.id.my_msg_img)
        idleUntil("the my page mark") { mark(my) == R.drawable.msg_white_yes }

        tap(my)
        val list = follow(main, MessageActivity::class.java)
        // the counts that the pages asked for as they loaded come back before the messages are read
        settle()
        // Every message and system message is marked read directly in the backend tables, so any
        // count asked for after this comes back with nothing unread.
        for (t in listOf("messages", "sysmsgs")) rows(t).forEach { it.addProperty("read", "1") }
        tap(list.findViewById(R.id.view_back))
        // Going back finishes the messages screen with result code 1201, and receiveResult hands
        // that result to the main screen, as Android would, which makes it ask for the count
        // again.
        assertEquals(1201, shadowOf(list).resultCode)
        shadowOf(main).receiveResult(list.intent, 1201, null)
        idleUntil("the my page mark gone") { mark(my) == R.drawable.msg_white_no }
        main.findViewById<View>(R.id.tab_home).performClick()
        idleUntil("the home mark gone") { mark(home) == R.drawable.msg_white_no }
    }

    /** The list counts the unread and leads to the system messages, a conversation and the fresh news. */
    @Test
    fun messageList_leadsToEachKindOfRow() {
        val main = loggedInMain()
        val messages = messages(main)
        val list = messages.findViewById<RecyclerView>(R.id.recycler_view)
        // The title carries the unread count in full-width brackets, which is two for this test's
        // data.
        idleUntil("the unread count") { messages.findViewById<TextView>(R.id.tv_title).text.toString() == "消息（2）" }

        row(list, "系统消息").performClick()
        startedIntent(messages, SystemMessageActivity::class.java)
        row(list, "推荐你看看").performClick()
        assertEquals("u3", startedIntent(messages, MessageContentActivity::class.java).getStringExtra("id"))
        row(list, "新鲜动态").performClick()
        val fresh = startedIntent(messages, WebActivity::class.java)
        assertEquals("新鲜动态", fresh.getStringExtra("title"))
        assertEquals(2, fresh.getIntExtra("from", 0))
        assertTrue(fresh.getStringExtra("url")!!.endsWith("/webpage/fresh.html"))
    }

    /** A conversation shows what was shared in it, and each kind of item opens its screen. */
    @Test
    fun conversation_opensEachSharedItem() {
        // Each Triple is a message type, the linked id and the title. Only the type "5" row gets a
        // url, and the type goes into the hour of createDate, so type "2" gives hour 12 and type
        // "8" gives hour 18.
        val shared = listOf(
            Triple("2", "f1", "中国经济发展报告"), Triple("8", "nd1", "关于进一步做好价格监测工作的通知"),
            Triple("5", "n1", "国家发展改革委召开专题新闻发布会"), Triple("6", "u1", "管理员"))
        for ((type, link, title) in shared)
            addRow("messages", "from", "u3", "to", "u2", "type", type, "linkId", link, "title", title, "content", "", "img", "",
                "url", if (type == "5") "http://books.example:8081/webpage/n1.html" else "", "office", "办公厅", "message", "看看这个",
                "createDate", "2020-05-03 1$type:00", "read", "0")
        val main = loggedInMain()
        val messages = messages(main)
        row(messages.findViewById(R.id.recycler_view), "李四").performClick()
        val talk = follow(messages, MessageContentActivity::class.java)
        val list = talk.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the sender's name") { talk.findViewById<TextView>(R.id.tv_title).text.startsWith("李四") }

        val screens = listOf(BookDetailsActivity::class.java, EBookDetailsActivity::class.java, NormativeDocumentActivity::class.java,
            WebActivity::class.java, UserMailListInfoActivity::class.java)
        // The book b1, of type "3", is not added here, so it must already be in this conversation.
        // screens follows the same order: 3 to BookDetails, 2 to EBookDetails, 8 to
        // NormativeDocument, 5 to Web and 6 to UserMailListInfo.
        for ((i, item) in (listOf(Triple("3", "b1", "国富论")) + shared).withIndex()) {
            // The click goes to the shared item's box cl_content, not to the whole row.
            row(list, item.third).findViewById<View>(R.id.cl_content).performClick()
            assertEquals(item.second, startedIntent(talk, screens[i]).getStringExtra("id"))
        }
    }

    /** The system messages open their book, e-book and document, and are then read. */
    @Test
    fun systemMessages_openTheirItemsAndAreRead() {
        // Each Triple is a sysType, the linked id and the notice text, and the type is also the
        // last digit of createDate's minute.
        val notices = listOf(Triple("3", "b3", "新书上架:经济学原理"), Triple("2", "f2", "新增电子书:南宁经济指标汇编"),
            Triple("8", "nd2", "新规范:国家级专项规划管理暂行办法"))
        for ((type, link, text) in notices)
            addRow("sysmsgs", "userId", "u2", "content", text, "sysType", type, "linkId", link, "createDate", "2020-05-03 10:0$type", "read", "0")
        val messages = messages(loggedInMain())
        row(messages.findViewById(R.id.recycler_view), "系统消息").performClick()
        val system = follow(messages, SystemMessageActivity::class.java)
        val list = system.findViewById<RecyclerView>(R.id.recycler_view)

        val screens = listOf(BookDetailsActivity::class.java, EBookDetailsActivity::class.java, NormativeDocumentActivity::class.java)
        for ((i, notice) in notices.withIndex()) {
            row(list, notice.third).performClick()
            assertEquals(notice.second, startedIntent(system, screens[i]).getStringExtra("id"))
        }
        // After the clicks, every system message of user u2 must be marked read in the backend.
        assertTrue(rows("sysmsgs").filter { str(it, "userId") == "u2" }.all { str(it, "read") == "1" })
    }
}
