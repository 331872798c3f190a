package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.BookWriteCommendActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.ui.ReviewCenterActivity
import com.zalmebex.ndrcsharebook.view.fldialog.ReplyCommentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Comments on books, e-books and documents, their replies, likes and deletion, and the review centre. */
class CommentTest : ListScreenTest() {

    /** [cls]'s screen for [id], once its requests have answered (the book's hold back the comment actions until then). */
    private fun <T : Activity> details(cls: Class<T>, id: String): T =
        Robolectric.buildActivity(cls, Intent().putExtra("id", id).putExtra("cut_url", "")).setup().get().also { settle() }

    /** The reply box the last tap opened, with its text typed and sent. */
    private fun sendReply(text: String): ReplyCommentDialog {
        val box = ShadowDialog.getLatestDialog() as ReplyCommentDialog
        idleUntil("the reply box") { box.isShowing && box.window!!.decorView.isAttachedToWindow }
        box.getmContentEd().setText(text)
        viewWithText(box.window!!.decorView, "发送")!!.performClick()
        return box
    }

    /** Text and a star are required; a comment sent on a book, an e-book and a document shows in its count. */
    @Test
    fun writeComment_onBookEBookAndDocument() {
        loggedInMain()
        for ((cls, id) in listOf(BookDetailsActivity::class.java to "b1", EBookDetailsActivity::class.java to "f1",
                NormativeDocumentActivity::class.java to "nd1")) {
            val item = details(cls, id)
            val count = item.findViewById<TextView>(R.id.tv_one_count)
            idleUntil("the comment count of $id") { count.text.isNotEmpty() }
            val before = rows("comments").count { str(it, "linkId") == id }
            assertEquals("（$before）", count.text.toString())

            tap(item.findViewById(R.id.comment_rl))
            val write = follow(item, BookWriteCommendActivity::class.java)
            tap(write.findViewById(R.id.publish))
            assertEquals("内容不能为空?", latestToast())
            write.type(R.id.et_content, "关于$id 的意见")
            tap(write.findViewById(R.id.publish))
            assertEquals("星星至少选中一个?", latestToast())
            write.findViewById<ViewGroup>(R.id.write_star).getChildAt(3).performClick()
            tap(write.findViewById(R.id.publish))

            val done = shownDialog("你已成功提交!点击确定返回")
            tap(done.findViewById(R.id.tv_dialog_confirm))
            assertEquals(1165, shadowOf(write).resultCode)
            assertTrue(write.isFinishing)
            assertTrue(rows("comments").any { str(it, "linkId") == id && str(it, "content") == "关于$id 的意见" && str(it, "score") == "4.0" })
            shadowOf(item).receiveResult(write.intent, 1165, null)
            idleUntil("the new count of $id") { count.text.toString() == "（${before + 1}）" }
        }
    }

    /** The reply box sends on its first open, to a comment and to someone's reply; an empty reply is refused. */
    @Test
    fun reply_toCommentAndToReply() {
        addRow("replies", "id", "r9", "commentId", "cm1", "userId", "u3", "toUserId", "u2", "content", "谢谢支持", "createDate", "2020-05-01 13:00")
        loggedInMain()
        val book = details(BookDetailsActivity::class.java, "b1")
        val list = book.findViewById<RecyclerView>(R.id.recycler_view)

        row(list, "经典之作").findViewById<View>(R.id.tv_comment).performClick()
        val box = sendReply("")
        assertEquals("我来说两句~", box.getmContentEd().hint.toString())
        assertEquals("请输入内容?", latestToast())
        sendReply("说得好")
        idleUntil("the reply on the server") { rows("replies").any { str(it, "content") == "说得好" && str(it, "commentId") == "cm1" } }
        // a pool thread puts the reply into the list that the screen shows
        settle()
        row(list, "说得好")

        row(list, "谢谢支持").findViewById<View>(R.id.tv_content).performClick()
        assertEquals("回复 李四", sendReply("不客气").getmContentEd().hint.toString())
        idleUntil("the reply to 李四 on the server") { rows("replies").any { str(it, "content") == "不客气" && str(it, "toUserId") == "u3" } }
    }

    /** A tap takes my like back, a second gives it again; both reach the server and show in the count. */
    @Test
    fun like_andUnlike() {
        loggedInMain()
        val book = details(BookDetailsActivity::class.java, "b1")
        val list = book.findViewById<RecyclerView>(R.id.recycler_view)
        fun liked() = rows("rels").any { str(it, "t") == "like" && str(it, "u") == "u2" && str(it, "l") == "cm1" }

        fun good() = row(list, "经典之作").findViewById<TextView>(R.id.tv_good)
        idleUntil("my seeded like") { liked() && good().text.toString() == "1" }

        good().performClick()
        idleUntil("the like taken back") { !liked() && good().text.toString() == "0" }
        good().performClick()
        idleUntil("the like again") { liked() && good().text.toString() == "1" }
    }

    /** My reply goes from its book through the 删除 menu; my comment from the review centre after 确定删除?. */
    @Test
    fun delete_myReplyAndMyComment() {
        addRow("comments", "id", "cm9", "kind", "1", "linkId", "b3", "userId", "u2", "content", "值得再读", "score", "3.0", "createDate", "2020-05-03 10:00")
        val main = loggedInMain()
        val book = details(BookDetailsActivity::class.java, "b1")
        val list = book.findViewById<RecyclerView>(R.id.recycler_view)
        row(list, "同意").findViewById<View>(R.id.tv_content).performClick()
        val item = viewWithText(shownDialog("删除").window!!.decorView, "删除")!!
        (item.parent as ListView).performItemClick(item, 0, 0)
        idleUntil("the reply gone") { rows("replies").none { str(it, "id") == "r1" } }
        // a pool thread takes it out of the list that the screen shows
        settle()
        assertTrue(rowAt(list, "同意") < 0)

        val center = reviewCenter(main)
        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val mine = center.findViewById<RecyclerView>(R.id.rm_recycler_view)
        tap(row(mine, "值得再读").findViewById(R.id.del_ll))
        tap(shownDialog("确定删除?").findViewById(R.id.tv_dialog_confirm))
        idleUntil("the comment gone") { rows("comments").none { str(it, "id") == "cm9" } }
        row(mine, "暂无评论")
    }

    private fun reviewCenter(main: MainActivity): ReviewCenterActivity {
        tap(myPageRow(main, main.getString(R.string.review_center)))
        return follow(main, ReviewCenterActivity::class.java)
    }

    /** Newest first, hottest by likes, mine empty when I wrote nothing; a title opens its book or e-book, or tells it is gone. */
    @Test
    fun reviewCentre_tabsAndTitles() {
        addRow("comments", "id", "cm8", "kind", "1", "linkId", "b99", "userId", "u3", "content", "此书已下架", "score", "2.0", "createDate", "2020-04-01 10:00")
        val center = reviewCenter(loggedInMain())
        val newest = center.findViewById<RecyclerView>(R.id.rn_recycler_view)
        row(newest, "经典之作")
        assertTrue(rowAt(newest, "数据翔实").let { it >= 0 && it < rowAt(newest, "经典之作") })
        row(newest, "经典之作").findViewById<View>(R.id.tv_bookName).performClick()
        assertEquals("b1", startedIntent(center, BookDetailsActivity::class.java).getStringExtra("id"))
        row(newest, "数据翔实").findViewById<View>(R.id.tv_bookName).performClick()
        assertEquals("f1", startedIntent(center, EBookDetailsActivity::class.java).getStringExtra("id"))
        row(newest, "此书已下架").findViewById<View>(R.id.tv_bookName).performClick()
        assertEquals("该书已下架或者已删除", latestToast())

        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val hot = center.findViewById<RecyclerView>(R.id.rh_recycler_view)
        row(hot, "数据翔实")
        assertTrue(rowAt(hot, "经典之作") < rowAt(hot, "数据翔实"))

        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        row(center.findViewById(R.id.rm_recycler_view), "暂无评论")

    }
}
