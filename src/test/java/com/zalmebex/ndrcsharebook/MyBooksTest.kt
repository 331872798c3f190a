/*
 * Robolectric tests for the book side of the my tab: current borrowings, reading history,
 * reservations and book requests with votes. myTab logs in, opens the tab and stores the main
 * activity in main, so it must run before anything that reads main, such as follow(main, ...).
 * borrow and reserve change the backend's state by opening a book's details directly and acting on
 * them. Each test then opens a list from the same my page view and checks that list against what
 * was just done.
 */
package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.zalmebex.ndrcsharebook.ui.BookApplicationActivity
import com.zalmebex.ndrcsharebook.ui.BookApplicationListActivity
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.BorrowSuccessActivity
import com.zalmebex.ndrcsharebook.ui.BorrowingActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.ReadingHistoryActivity
import com.zalmebex.ndrcsharebook.ui.ReservingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A tall screen, so that the my page lays out all its items. */
@Config(qualifiers = "h2000dp")
class MyBooksTest : AppTest() {
    /**
     * Set only by myTab; reading it before myTab has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    private fun myTab(): View {
        main = loggedInMain()
        main.findViewById<View>(R.id.tab_my).performClick()
        // The my page is the fragment tagged "tab4"; the !! calls throw if that fragment is not
        // yet added or has no view.
        val my = main.supportFragmentManager.findFragmentByTag("tab4")!!.view!!
        // The "当前借阅" entry marks the page as built, so the tests can tap its items.
        await("the my page") { "当前借阅" in texts(my) }
        return my
    }

    /** Opens the book's details as a scan of its code does (mark 1) and does [action] on them. */
    private fun onBook(id: String, action: (BookDetailsActivity) -> Unit) {
        // setup() takes the activity through create, start and resume; the intent carries the book
        // id, an empty cut_url and mark 1.
        val d = Robolectric.buildActivity(BookDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity::class.java)
            .putExtra("id", id).putExtra("cut_url", "").putExtra("mark", 1)).setup().get()
        // the button says 借阅 before the book has loaded
        await("the book $id") { texts(d.findViewById(R.id.tv_borrow)) == listOf("借阅") }
        // Because the 借阅 label is already there before the book loads, the await alone does not
        // prove the load; settle runs the pending work before action taps anything.
        settle()
        action(d)
    }

    /**
     * Borrowing is the button, a "确定" confirmation, then BorrowSuccessActivity started from the
     * details screen.
     */
    private fun borrow(id: String) = onBook(id) { d ->
        tap(d.findViewById(R.id.tv_borrow))
        answer("确定")
        follow(d, BorrowSuccessActivity::class.java)
    }

    /**
     * Unlike borrowing, reserving has no confirmation; it is done once the same button reads 取消预订.
     */
    private fun reserve(id: String) = onBook(id) { d ->
        tap(d.findViewById(R.id.reserve_rl))
        await("the reservation") { texts(d.findViewById(R.id.reserve_rl)) == listOf("取消预订") }
    }

    /** The books being borrowed are listed and open their details; the history lists them with the returned one. */
    @Test
    fun borrowingAndHistory_listWhatTheUserBorrowed() {
        val my = myTab()
        // b4 and b6 are borrowed here; the lists below are expected to name them 管理的实践 and 平凡的世界.
        borrow("b4")
        borrow("b6")
        tapText(my, "当前借阅")
        val borrowing = follow(main, BorrowingActivity::class.java)
        await("the borrowed books") { visibleTexts(borrowing).containsAll(listOf("管理的实践", "平凡的世界")) }
        tapText(borrowing.window.decorView, "平凡的世界")
        // The assertion compares the id in the details intent, not only the title, so b6 must
        // reach the opened screen.
        assertEquals("b6", follow(borrowing, BookDetailsActivity::class.java).intent.getStringExtra("id"))

        tapText(my, "借阅历史")
        val history = follow(main, ReadingHistoryActivity::class.java)
        // b1 (国富论) is not borrowed in this test, so its history entry must already be in the
        // backend's data.
        await("the history") { visibleTexts(history).containsAll(listOf("管理的实践", "平凡的世界", "国富论")) }
        tapText(history.window.decorView, "国富论")
        assertEquals("b1", follow(history, BookDetailsActivity::class.java).intent.getStringExtra("id"))
    }

    /** The reserved books are listed; one opens its details, and a reservation cancelled there leaves the list. */
    @Test
    fun reservations_listWhatTheUserReserved() {
        val my = myTab()
        reserve("b4")
        reserve("b5")
        tapText(my, "当前预订")
        val reserving = follow(main, ReservingActivity::class.java)
        await("the reserved books") { visibleTexts(reserving).containsAll(listOf("管理的实践", "卓有成效的管理者")) }
        tapText(reserving.window.decorView, "管理的实践")
        val d = follow(reserving, BookDetailsActivity::class.java)
        // Details opened from the reservation list carry isCollection set to true, unlike the mark
        // 1 path in onBook.
        assertTrue(d.intent.getBooleanExtra("isCollection", false))
        await("the book") { texts(d.findViewById(R.id.reserve_rl)) == listOf("取消预订") }
        settle()
        // Cancelling, unlike reserving, asks for a "确定" confirmation.
        tap(d.findViewById(R.id.reserve_rl))
        answer("确定")
        await("the cancellation") { texts(d.findViewById(R.id.reserve_rl)) == listOf("预订") }
        tap(d.findViewById(R.id.view_back))
        // The list is only checked after the return, so it must load again when the reservation
        // screen comes back to the front.
        returnTo(reserving, d)
        // Both halves are required: the cancelled book is gone and the other one is still there,
        // so an empty list does not pass.
        await("the list without it") { "管理的实践" !in visibleTexts(reserving) && "卓有成效的管理者" in visibleTexts(reserving) }
    }

    /** A request without a name is refused; a named one closes the form and shows in the list. */
    @Test
    fun bookRequest_needsANameThenShowsInTheList() {
        val my = myTab()
        tapText(my, "图书需求申请")
        val list = follow(main, BookApplicationListActivity::class.java)
        await("the requests") { "置身事内" in visibleTexts(list) }
        // tv_applicaiton is the id as spelled in the layout.
        tap(list.findViewById(R.id.tv_applicaiton))
        val form = follow(list, BookApplicationActivity::class.java)
        tap(form.findViewById(R.id.tv_submit))
        // The toast is checked without waiting, so the empty-name check happens at once, before
        // any request.
        assertEquals("图书名称不能为空", latestToast())
        form.type(R.id.et_bookName, "原则")
        form.type(R.id.et_author, "瑞·达利欧")
        form.type(R.id.et_press, "中信出版社")
        form.type(R.id.et_year_of_issue, "2018")
        tap(form.findViewById(R.id.tv_submit))
        await("the form closed") { form.isFinishing }
        returnTo(list, form)
        // 置身事内 is checked along with the new request, so the new one must be added and the older
        // request must stay.
        await("the new request") { visibleTexts(list).containsAll(listOf("原则", "中信出版社", "置身事内")) }
    }

    /** Each tab lists its requests; a vote counts, and can be taken back. */
    @Test
    fun bookRequests_byTab_voteAndTakeBack() {
        val my = myTab()
        tapText(my, "图书需求申请")
        val list = follow(main, BookApplicationListActivity::class.java)
        // Each call asks the pager's adapter for page i and collects its texts again, so the
        // awaits below see the current state of that page.
        val tab = { i: Int -> texts((list.findViewById<ViewPager>(R.id.view_pager).adapter as FragmentStatePagerAdapter).getItem(i).view) }
        await("the newest requests") { "置身事内" in tab(0) }
        tapText(list.window.decorView, "近30天申请")
        // The 30-day tab must hold nothing but the 暂无申请 placeholder.
        await("no request of the last 30 days") { tab(1) == listOf("暂无申请") }
        tapText(list.window.decorView, "最多申请")
        await("the most voted") { "置身事内" in tab(2) }
        // The vote toggles: tapText finds the label by its text, so after the vote the second tap
        // must target "顶 1", and taking the vote back returns it to "顶 0".
        tapText(list.window.decorView, "顶 0")
        await("the vote") { "顶 1" in tab(2) }
        tapText(list.window.decorView, "顶 1")
        await("the vote taken back") { "顶 0" in tab(2) }
    }
}
