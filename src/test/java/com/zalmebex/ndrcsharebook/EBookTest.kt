package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class EBookTest : AppTest() {

    private fun details(id: String): EBookDetailsActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), EBookDetailsActivity::class.java).putExtra("id", id))

    /** J45: an e-book card of the home channel opens its details: the header, the tabs with their records and related books. */
    @Test
    fun details_showTabsAndRelatedBooks() {
        val main = loggedInMain()
        settleUntil("the channel tabs") { shows(main, "电子书") }
        tapTab(main.window.decorView, main.findViewById(R.id.view_pager), "电子书")
        settleUntil("the e-book cards") { shows(main, "数字经济概论") }
        tap(scrollTo(main.window.decorView, "中国经济发展报告"))
        val d = follow(main, EBookDetailsActivity::class.java)
        settleUntil("the details") { shows(d, "中国经济发展报告", "作者:  课题组  2020-04-01 10:00", "谏言献策") }
        scrollTo(d.window.decorView, "数据翔实")
        for (title in listOf("区域协调发展研究", "数字经济概论", "南宁经济指标汇编")) scrollTo(d.window.decorView, title)

        d.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(1)
        settleUntil("the tabs in the list") { d.findViewById<View>(R.id.view_choice_bc_three)?.isShown == true }
        tap(d.findViewById(R.id.view_choice_bc_three))
        settleUntil("the recommendation records") { shows(d, "暂无记录") && !shows(d, "数据翔实") }
    }
}
