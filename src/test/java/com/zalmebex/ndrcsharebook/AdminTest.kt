/*
 * Drives the administrator's screens end to end: each test logs in as the administrator through
 * adminMyTab, taps one of its items and walks the screens this starts, as Android would start
 * them. Book codes reach the app through the scanner screen, and follow picks up each activity the
 * current one starts. Results are checked twice, once on screen and once by asking the backend
 * replacement directly through backend. Every test must call adminMyTab first, because it sets
 * main, from which the scanner is followed.
 */
package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.ActivationManageListActivity
import com.zalmebex.ndrcsharebook.ui.BookCoverChoiceActivity
import com.zalmebex.ndrcsharebook.ui.BookCoverInfoActivity
import com.zalmebex.ndrcsharebook.ui.BookManageBookshelvesActivity
import com.zalmebex.ndrcsharebook.ui.BookManageInfoActivity
import com.zalmebex.ndrcsharebook.ui.BookManageListActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** A tall screen, so that the my page lays out all its items. */
@Config(qualifiers = "h2000dp")
class AdminTest : AppTest() {
    /**
     * Set by adminMyTab; reading it before that call throws, since it is lateinit.
     */
    private lateinit var main: MainActivity

    /** The administrator's my page. */
    private fun adminMyTab(): View {
        main = loggedInMain("13800000001", "admin123")
        main.findViewById<View>(R.id.tab_my).performClick()
        // The my page fragment is found by its tag; the !! fails the test at once if it or its
        // view is missing.
        val my = main.supportFragmentManager.findFragmentByTag("tab4")!!.view!!
        // Only an administrator's page lists these three items, so waiting for all of them also
        // proves the login was the administrator's.
        await("the administration items") { texts(my).containsAll(listOf("图书管理", "上传图书封面", "激活审核")) }
        return my
    }

    /** Scans [bookId]'s code into the batch and confirms it. */
    private fun scanIn(scanner: SimpleCaptureActivity, bookId: String, name: String) {
        // The book's id travels in the gxsbid query parameter of the scanned URL.
        scan(scanner, "http://books.example:8081/book?gxsbid=$bookId")
        val info = follow(scanner, BookManageInfoActivity::class.java)
        await("the book's info") { name in visibleTexts(info) }
        // Continuing closes the info screen and hands control back to the scanner; waiting for it
        // to finish keeps the next scan from racing it.
        tap(info.findViewById(R.id.continue_add_book))
        await("the book added") { info.isFinishing }
    }

    /** The backend's answer to a call made as the logged-in user. */
    private fun backend(call: String) = URL("http://127.0.0.1:${server.port()}/center?m=App&$call&token=${CONST.userInfo!!.token}").readText()

    /** Scanned books show their info and join the batch, an unknown code is refused; the batch shows its total, and a deleted book leaves it. */
    @Test
    fun scanIntoBatch_thenReviewTheBatch() {
        val my = adminMyTab()
        tapText(my, "图书管理")
        val scanner = follow(main, SimpleCaptureActivity::class.java)
        // The default of -1 makes a missing extra fail this check instead of passing silently.
        assertEquals(1, scanner.intent.getIntExtra("from", -1))
        scanIn(scanner, "b1", "国富论")
        // A second book given by a 13-digit code rather than a short id, so both forms are scanned
        // into the batch.
        scanIn(scanner, "9787100000014", "管理的实践")
        // An unknown code still opens the info screen; it only refuses by toast, and backing out
        // returns to the scanner without adding to the batch, which later counts 2.
        scan(scanner, "http://books.example:8081/book?gxsbid=x404")
        val unknown = follow(scanner, BookManageInfoActivity::class.java)
        await("the refusal") { latestToast() == "未找到该书" }
        tap(unknown.findViewById(R.id.view_back))

        tap(scanner.findViewById(R.id.tv_finish_scan))
        val batch = follow(scanner, BookManageListActivity::class.java)
        await("the batch") { visibleTexts(batch).containsAll(listOf("共选择了2本书", "国富论", "管理的实践")) }
        // The row is found through its title's TextView; its parent holds that row's own tv_del,
        // so only 国富论 is deleted.
        tap((views(batch.window.decorView).first { it is TextView && it.text == "国富论" }.parent as View).findViewById(R.id.tv_del))
        await("the batch without it") { "共选择了1本书" in visibleTexts(batch) && "国富论" !in visibleTexts(batch) }
    }

    /** An empty batch cannot go to a shelf. */
    @Test
    fun emptyBatch_isNotShelved() {
        val my = adminMyTab()
        tapText(my, "图书管理")
        val scanner = follow(main, SimpleCaptureActivity::class.java)
        tap(scanner.findViewById(R.id.tv_finish_scan))
        val batch = follow(scanner, BookManageListActivity::class.java)
        await("the empty batch") { "共选择了0本书" in visibleTexts(batch) }
        // the title shows 0 before the list has answered
        settle()
        tap(batch.findViewById(R.id.choice_bookshelves))
        // The exact toast text, trailing question mark included, is what the batch screen shows
        // for an empty list.
        assertEquals("列表为空,请添加数据,再选择书架?", latestToast())
    }

    /** The batch is assigned to a shelf place, which its books then have. */
    @Test
    fun batch_assignedToAShelf() {
        val my = adminMyTab()
        tapText(my, "图书管理")
        val scanner = follow(main, SimpleCaptureActivity::class.java)
        scanIn(scanner, "b5", "卓有成效的管理者")
        scanIn(scanner, "b6", "平凡的世界")
        tap(scanner.findViewById(R.id.tv_finish_scan))
        val batch = follow(scanner, BookManageListActivity::class.java)
        await("the batch") { "共选择了2本书" in visibleTexts(batch) }
        tap(batch.findViewById(R.id.choice_bookshelves))
        val shelves = follow(batch, BookManageBookshelvesActivity::class.java)
        await("the shelves") { "请选择一个书架" in visibleTexts(shelves) }
        tap(shelves.findViewById(R.id.bookshelves_ll))
        // pick counts from zero here: 0, 4 and 5 select shelf A, row 5 and column 6, which is the
        // location checked below.
        pick(0)
        tap(shelves.findViewById(R.id.row_ll))
        pick(4)
        tap(shelves.findViewById(R.id.column_ll))
        pick(5)
        tap(shelves.findViewById(R.id.confirm))
        await("the confirmation") { "亲,关联书架成功!" in dialogTexts() }
        // Both books of the batch must carry the new place on the backend, not just on screen.
        for (id in listOf("b5", "b6")) assertTrue(backend("c=Book&a=bookdetail&bookid=$id").contains("\"location\":\"A架 5行 6列\""))
    }

    /** A scanned book's cover is replaced by the picture taken, which the backend then serves. */
    @Test
    fun cover_uploadsThePicturePicked() {
        val my = adminMyTab()
        tapText(my, "上传图书封面")
        val scanner = follow(main, SimpleCaptureActivity::class.java)
        scan(scanner, "http://books.example:8081/book?gxsbid=b2")
        val info = follow(scanner, BookCoverInfoActivity::class.java)
        await("the book's info") { visibleTexts(info).containsAll(listOf("国富论", "亚当·斯密")) }
        tap(info.findViewById(R.id.photo_cover))
        answer("拍照")
        // the camera app answers with the picture it took
        val camera = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(170, 220, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }))
        val choice = follow(info, BookCoverChoiceActivity::class.java)
        tap(choice.findViewById(R.id.tv_confirm))
        await("the confirmation") { "亲,上传封面成功!" in dialogTexts() }
        // The book's cover URL is read from the detail JSON; its host is replaced with the local
        // server so the served image can be fetched.
        val img = Regex("\"img\":\"([^\"]+)\"").find(backend("c=Book&a=bookdetail&bookid=b2"))!!.groupValues[1]
        val served = URL(img.replace(Regex("^http://[^/]+"), "http://127.0.0.1:${server.port()}")).readBytes()
        // The served bytes must equal the file the choice screen was given by its "path" extra,
        // proving that exact picture was uploaded.
        assertArrayEquals(File(choice.intent.getStringExtra("path")!!).readBytes(), served)
    }

    /** An approved activation request leaves the pending tab and shows under 已审核. */
    @Test
    fun activation_approvedShowsUnderReviewed() {
        val my = adminMyTab()
        tapText(my, "激活审核")
        val review = follow(main, ActivationManageListActivity::class.java)
        await("the pending request") { "用户：孙七" in visibleTexts(review) }
        // Approving the request removes it from the pending tab; switching to 已审核 must then show
        // it again.
        tapText(review.window.decorView, "通过")
        await("the pending tab emptied") { "用户：孙七" !in visibleTexts(review) }
        tapText(review.window.decorView, "已审核")
        await("the reviewed request") { "用户：孙七" in visibleTexts(review) }
    }
}
