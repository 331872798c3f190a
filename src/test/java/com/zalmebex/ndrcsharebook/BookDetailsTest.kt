package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.BorrowSuccessActivity
import com.zalmebex.ndrcsharebook.ui.ChoiceBookshelvesActivity
import com.zalmebex.ndrcsharebook.ui.RecommendBookActivity
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** A tall screen, so that the details' list lays out its records and similar books below the header. */
@Config(qualifiers = "h2000dp")
class BookDetailsTest : AppTest() {

    /** Opens a book's details as the lists do (id, cut_url ""). */
    private fun start(id: String) = Robolectric.buildActivity(BookDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity::class.java).putExtra("id", id).putExtra("cut_url", "")).setup()

    /** Opens a book's details and waits until they have loaded, similar books included, and their requests have all answered. */
    private fun open(id: String) = start(id).also { c -> await("the book $id") { "喜欢这本书的人也喜欢" in shown(c.get()) }; settle() }

    private fun shown(d: BookDetailsActivity) = texts(d.findViewById(R.id.recycler_view))

    private fun reserveText(d: BookDetailsActivity) = texts(d.findViewById(R.id.reserve_rl))

    private fun icon(d: BookDetailsActivity, id: Int) = shadowOf(d.findViewById<ImageView>(id).drawable).createdFromResId

    /** The header with shelf place and type, comments with replies, borrow and recommendation records, similar books. */
    @Test
    fun details_showTheBookAndItsRecords() {
        loggedInMain()
        val d = open("b1").get()
        await("comments and similar books") { shown(d).containsAll(listOf("李四", "经典之作,值得一读", "张三: 同意", "经济学原理")) }
        assertTrue(shown(d).containsAll(listOf("国富论", "商务印书馆", "书架位置:  A架 1行 1列", "图书类型:  经济")))
        tapText(d.findViewById<View>(R.id.recycler_view), "借阅记录")
        await("the borrow records") { "张三（国家发展改革委）" in shown(d) }
        tapText(d.findViewById<View>(R.id.recycler_view), "推荐记录")
        await("the recommendations") { shown(d).containsAll(listOf("李四", "推荐大家阅读")) }
    }

    /** An unknown book says so. */
    @Test
    fun details_ofAnUnknownBook() {
        loggedInMain()
        val d = start("nope").get()
        await("the message") { "该书不存在" in shown(d) }
        assertFalse(d.findViewById<View>(R.id.bottom_rl).isShown)
    }

    /** Borrowing from the details asks for the book's code: another book's is refused, its own borrows it. */
    @Test
    fun borrow_fromTheDetails_needsTheBooksCode() {
        loggedInMain()
        val c = open("b4")
        val d = c.get()
        assertEquals("借阅", texts(d.findViewById(R.id.tv_borrow)).single())
        tap(d.findViewById(R.id.tv_borrow))
        assertEquals("亲,确定要借阅吗?", dialogTexts()[1])
        answer("确定")
        var scanner = follow(d, SimpleCaptureActivity::class.java)
        assertEquals("b4", scanner.intent.getStringExtra("id"))
        scan(scanner, "http://books.example:8081/book?gxsbid=9787100000015")
        assertEquals("请扫描你选择的书籍进行借阅!!", latestToast())
        assertTrue(scanner.isFinishing)

        tap(d.findViewById(R.id.tv_borrow))
        answer("确定")
        scanner = follow(d, SimpleCaptureActivity::class.java)
        scan(scanner, "http://books.example:8081/book?gxsbid=9787100000014")
        val success = follow(scanner, BorrowSuccessActivity::class.java)
        assertTrue(visibleTexts(success).contains("借阅成功,请于${LocalDate.now().plusDays(30)}前归还"))
        c.pause()
        tap(success.findViewById(R.id.tv_confirm))
        assertTrue(success.isFinishing && scanner.isFinishing)
        c.resume()
        await("the book borrowed") { texts(d.findViewById(R.id.tv_borrow)) == listOf("还书") && "已借出:" in shown(d) }
    }

    /** Returning asks for shelf, row and column in turn; the details then show the new place. */
    @Test
    fun return_toAShelf_needsShelfRowAndColumn() {
        loggedInMain("13800000003")
        val d = open("b3").get()
        tap(d.findViewById(R.id.tv_borrow))
        val shelves = follow(d, ChoiceBookshelvesActivity::class.java)
        await("the shelves") { "请选择一个书架" in visibleTexts(shelves) }
        tap(shelves.findViewById(R.id.confirm))
        assertEquals("请选择一个书架", latestToast())
        tap(shelves.findViewById(R.id.bookshelves_ll))
        assertEquals(listOf("A架", "B架"), pick(1))
        tap(shelves.findViewById(R.id.confirm))
        assertEquals("请选择一行", latestToast())
        tap(shelves.findViewById(R.id.row_ll))
        pick(2)
        tap(shelves.findViewById(R.id.confirm))
        assertEquals("请选择一列", latestToast())
        tap(shelves.findViewById(R.id.column_ll))
        pick(3)
        assertTrue(visibleTexts(shelves).containsAll(listOf("B架", "第3行", "第4列")))
        tap(shelves.findViewById(R.id.confirm))
        await("the answer") { "归还成功" in dialogTexts() }
        answer("确定")
        returnTo(d, shelves)
        await("the new place") { "书架位置:  B架 3行 4列" in shown(d) && texts(d.findViewById(R.id.tv_borrow)) == listOf("借阅") }
    }

    /** The row and column pickers want a shelf first. */
    @Test
    fun shelfPickers_wantAShelfFirst() {
        loggedInMain("13800000003")
        val shelves = Robolectric.buildActivity(ChoiceBookshelvesActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChoiceBookshelvesActivity::class.java).putExtra("id", "b3").putExtra("readid", "b3")).setup().get()
        await("the shelves") { "请选择一个书架" in visibleTexts(shelves) }
        tap(shelves.findViewById(R.id.row_ll))
        assertEquals("请选择一个书架?", latestToast())
        ShadowToast.reset()
        tap(shelves.findViewById(R.id.column_ll))
        assertEquals("请选择一个书架?", latestToast())
        assertEquals(null, dialog())
    }

    /** A free book is reserved at a tap; on a freshly opened screen the reservation is cancelled after a confirmation. */
    @Test
    fun reserve_thenCancel() {
        loggedInMain()
        val d = open("b5").get()
        assertEquals(listOf("预订"), reserveText(d))
        tap(d.findViewById(R.id.reserve_rl))
        await("the reservation") { reserveText(d) == listOf("取消预订") }
        assertEquals("预定成功", latestToast())

        val again = open("b5").get()
        assertEquals(listOf("取消预订"), reserveText(again))
        tap(again.findViewById(R.id.reserve_rl))
        assertEquals("亲,确定取消预定吗?", dialogTexts()[1])
        answer("确定")
        await("the cancellation") { reserveText(again) == listOf("预订") }
        assertEquals("已取消预定", latestToast())
    }

    /** A borrowed book is renewed once; the second renewal is refused with the server's message. */
    @Test
    fun renew_onceOnly() {
        loggedInMain("13800000003")
        val d = open("b3").get()
        assertEquals(listOf("续借"), reserveText(d))
        tap(d.findViewById(R.id.reserve_rl))
        assertEquals("亲,确定续借三天?", dialogTexts()[1])
        answer("确定")
        await("the renewal") { latestToast() == "续借成功,请于2020-06-12前归还" }
        tap(d.findViewById(R.id.reserve_rl))
        answer("确定")
        await("the refusal") { latestToast() == "已续借过,不能再次续借" }
    }

    /** Collecting turns the icon red; on a freshly opened screen uncollecting turns it grey. */
    @Test
    fun collect_thenUncollect() {
        loggedInMain()
        val d = open("b2").get()
        assertEquals(R.drawable.collection_gray, icon(d, R.id.img_collection))
        tap(d.findViewById(R.id.img_collection))
        await("the collection") { icon(d, R.id.img_collection) == R.drawable.collection_red }
        assertEquals("收藏成功", latestToast())

        val again = open("b2").get()
        assertEquals(R.drawable.collection_red, icon(again, R.id.img_collection))
        tap(again.findViewById(R.id.img_collection))
        await("the uncollection") { icon(again, R.id.img_collection) == R.drawable.collection_gray }
        assertEquals("已取消收藏", latestToast())
    }

    /** An empty recommendation is refused; a written one shows among the records; on a freshly opened screen it is withdrawn. */
    @Test
    fun recommend_thenWithdraw() {
        loggedInMain()
        val d = open("b4").get()
        tap(d.findViewById(R.id.img_recommend))
        val write = follow(d, RecommendBookActivity::class.java)
        assertEquals("b4", write.intent.getStringExtra("id"))
        tap(write.findViewById(R.id.submit))
        assertEquals("内容不能为空", latestToast())
        write.type(R.id.et_content, "管理者必读")
        tap(write.findViewById(R.id.submit))
        await("the confirmation") { "你已成功提交!点击确定返回" in dialogTexts() }
        answer("确定")
        returnTo(d, write)
        await("the recommendation") { shown(d).containsAll(listOf("张三", "管理者必读")) }
        assertEquals(R.drawable.recommend_red, icon(d, R.id.img_recommend))

        val again = open("b4").get()
        tap(again.findViewById(R.id.img_recommend))
        assertEquals("亲,确定取消推荐?", dialogTexts()[1])
        answer("确定")
        await("the withdrawal") { icon(again, R.id.img_recommend) == R.drawable.recommend_gray && "暂无记录" in shown(again) }
    }

    /** A header scan dispatches by content: nothing decoded is said so, other text is shown as it is, a book's code opens it ready to borrow at once. */
    @Test
    fun headerScan_opensTheBookToBorrowAtOnce() {
        val main = loggedInMain()
        main.findViewById<View>(R.id.tab_borrow).performClick()
        val scanIcon = main.supportFragmentManager.findFragmentByTag("tab2")!!.view!!.findViewById<View>(R.id.scan_img)
        tap(scanIcon)
        var scanner = follow(main, SimpleCaptureActivity::class.java)
        scan(scanner, "")
        assertEquals("扫描失败!!", latestToast())
        assertFalse(scanner.isFinishing)
        scan(scanner, "会议室WIFI")
        assertEquals("会议室WIFI", latestToast())
        assertTrue(scanner.isFinishing)

        tap(scanIcon)
        scanner = follow(main, SimpleCaptureActivity::class.java)
        scan(scanner, "http://books.example:8081/book?gxsbid=b6")
        val d = follow(scanner, BookDetailsActivity::class.java)
        assertEquals(1, d.intent.getIntExtra("mark", -1))
        assertEquals("http://books.example:8081/book", d.intent.getStringExtra("cut_url"))
        assertTrue(scanner.isFinishing)
        await("the book") { "平凡的世界" in shown(d) && texts(d.findViewById(R.id.tv_borrow)) == listOf("借阅") }
        tap(d.findViewById(R.id.tv_borrow))
        answer("确定")
        val success = follow(d, BorrowSuccessActivity::class.java)
        assertTrue(visibleTexts(success).contains("借阅成功,请于${LocalDate.now().plusDays(30)}前归还"))
    }
}
