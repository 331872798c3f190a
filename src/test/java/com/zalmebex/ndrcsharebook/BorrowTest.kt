package com.zalmebex.ndrcsharebook

import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.BorrowChoiceTypeActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BorrowTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var tab: View
    private val pager get() = tab.findViewById<ViewPager>(R.id.view_pager)

    private fun page(i: Int) = (pager.adapter as FragmentStatePagerAdapter?)?.getItem(i)?.view

    /** The books shown on the type tab [i]. */
    private fun books(i: Int) = texts(page(i)?.findViewById(R.id.recycler_view))

    private fun openBorrowTab() {
        main = loggedInMain()
        main.findViewById<View>(R.id.tab_borrow).performClick()
        tab = main.supportFragmentManager.findFragmentByTag("tab2")!!.view!!
        await("the first type's books") { "国富论" in books(0) }
    }

    /** Each type tab lists its own books, the first one on opening; a book opens its details, and coming back reloads the list. */
    @Test
    fun typeTabs_listTheirOwnBooks_andABookOpensItsDetails() {
        openBorrowTab()
        assertEquals(listOf("国富论", "亚当·斯密", "国富论", "亚当·斯密", "经济学原理", "曼昆"), books(0))
        tapText(tab, "管理")
        await("the 管理 books") { "管理的实践" in books(1) }
        assertEquals(listOf("管理的实践", "彼得·德鲁克", "卓有成效的管理者", "彼得·德鲁克"), books(1))
        tapText(tab, "文学")
        await("the 文学 books") { books(2) == listOf("平凡的世界", "路遥") }

        tapText(page(2)!!, "平凡的世界")
        val details = follow(main, BookDetailsActivity::class.java)
        assertEquals("b6", details.intent.getStringExtra("id"))
        val status = { page(2)!!.findViewById<View>(R.id.img_status)?.isShown == true }
        assertTrue(status())
        await("the details") { "预订" in texts(details.findViewById(R.id.reserve_rl)) }
        tap(details.findViewById(R.id.reserve_rl))
        await("the reservation") { "取消预订" in texts(details.findViewById(R.id.reserve_rl)) }
        tap(details.findViewById(R.id.view_back))
        returnTo(main, details)
        await("the list reloaded: the book is no longer free") { !status() && "平凡的世界" in books(2) }
    }

    /** A type picked on the type grid moves the pager to that type's tab, which loads its books. */
    @Test
    fun typeGrid_movesToTheChosenType() {
        openBorrowTab()
        tap(tab.findViewById(R.id.img_more))
        val grid = follow(main, BorrowChoiceTypeActivity::class.java)
        assertEquals("bt1", grid.intent.getStringExtra("type_id"))
        await("the types") { visibleTexts(grid).containsAll(listOf("经济", "管理", "文学")) }
        tapText(grid.window.decorView, "文学")
        returnTo(main, grid)
        await("the 文学 tab") { pager.currentItem == 2 && books(2) == listOf("平凡的世界", "路遥") }
    }

    /** A sort chosen in the drawer reloads the shown tab sorted. */
    @Test
    fun sortDrawer_reloadsTheTabSorted() {
        openBorrowTab()
        tap(tab.findViewById(R.id.filter_img))
        // no renderer draws frames here: the test draws them, which slides the drawer
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        await("the drawer open") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.END) }
        val sorts = main.findViewById<View>(R.id.right_recycler_view)
        assertEquals(listOf("最新上架", "借阅最多"), texts(sorts))
        tapText(sorts, "借阅最多")
        tap(main.findViewById(R.id.right_confirm))
        await("the most borrowed first") {
            drawer.computeScroll()
            books(0).filterIndexed { i, _ -> i % 2 == 0 } == listOf("国富论", "经济学原理", "国富论")
        }
        assertFalse(drawer.isDrawerVisible(GravityCompat.END))
    }
}
