package com.zalmebex.ndrcsharebook

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.zalmebex.ndrcsharebook.ui.MailChoiceUnitActivity
import com.zalmebex.ndrcsharebook.ui.MailListTwoActivity
import com.zalmebex.ndrcsharebook.ui.MailSearchActivity
import com.zalmebex.ndrcsharebook.ui.ShareSearchActivity
import com.zalmebex.ndrcsharebook.ui.ShareSingleChoiceActivity
import com.zalmebex.ndrcsharebook.ui.ShareUnitChoiceActivity
import com.zalmebex.ndrcsharebook.ui.UserMailListInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MailListTest : AppTest() {

    /** My unit's mail list, as the home page's icon opens it. */
    private fun mailList(): MailListTwoActivity {
        val main = loggedInMain()
        await("the home page") { main.findViewById<View>(R.id.mail_list_img)?.isShown == true }
        tap(main.findViewById(R.id.mail_list_img))
        return follow(main, MailListTwoActivity::class.java)
    }

    /** The share screen for e-book f1, as its details open it. */
    private fun shareScreen(): ShareSingleChoiceActivity {
        loggedInMain()
        return loaded(launch(Intent(RuntimeEnvironment.getApplication(), ShareSingleChoiceActivity::class.java)
            .putExtra("id", "f1").putExtra("title", "中国经济发展报告").putExtra("from_mark", 2)))
    }

    /** [share] once its list is filled: a pool thread fills the rows that the list shows, and scrolling meanwhile lays out a list in change. */
    private fun loaded(share: ShareSingleChoiceActivity) = share.also { settle() }

    private fun send(message: String) {
        await("the send dialog") { "[链接]中国经济发展报告" in dialogTexts() }
        dialog()!!.window!!.decorView.findViewById<EditText>(R.id.ed_message)?.setText(message)
        ShadowToast.reset()
        tapText(dialog()!!.window!!.decorView, "发送")
        await("the share") { latestToast() == "分享成功" }
    }

    /** My unit's colleagues by department; calling one asks first, then dials. */
    @Test
    fun myUnit_byDepartment_andCall() {
        val list = mailList()
        await("the departments") { shows(list, "办公厅（2）", "规划司（1）") }
        tapText(list.findViewById<View>(R.id.recycler_view), "办公厅（2）")
        // a pool task opens the department in the list
        settle()
        await("the department's colleagues") { shows(list, "管理员", "职务:  处长", "电话:  13800000001") }
        val admin = shownText(list.window.decorView, "管理员")!!
        tap(rowOf(admin).findViewById(R.id.img_phone))
        await("the question") { "确定拨打管理员电话吗?\n13800000001" in dialogTexts() }
        tapText(dialog()!!.window!!.decorView, "确定")
        val call = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:13800000001"), call.data)
    }

    /** Another unit's mail list, picked from the units. */
    @Test
    fun otherUnit_showsItsColleagues() {
        val list = mailList()
        await("the departments") { shows(list, "办公厅（2）") }
        tap(list.findViewById(R.id.tv_other_unit))
        val units = follow(list, MailChoiceUnitActivity::class.java)
        tap(scrollTo(units.window.decorView, "兵团发展改革委"))
        val other = follow(units, MailListTwoActivity::class.java)
        await("the other unit's list") { shows(other, "综合处（1）") }
        tapText(other.findViewById<View>(R.id.recycler_view), "综合处（1）")
        // a pool task opens the department in the list
        settle()
        await("the department's colleagues") { shows(other, "赵六") }
    }

    /** A colleague found by name (an empty name is refused) opens their card, which can be shared. */
    @Test
    fun searchByName_opensTheCard() {
        val list = mailList()
        tap(list.findViewById(R.id.view_search))
        val search = follow(list, MailSearchActivity::class.java)
        tap(search.findViewById(R.id.tv_search))
        assertEquals("请输入要搜索的姓名", latestToast())
        search.type(R.id.ed_search, "张")
        tap(search.findViewById(R.id.tv_search))
        await("the colleague found") { visibleTexts(search).any { it.startsWith("张三") } }
        tap(shownText(search.window.decorView, visibleTexts(search).first { it.startsWith("张三") })!!)
        val card = follow(search, UserMailListInfoActivity::class.java)
        assertEquals("u2", card.intent.getStringExtra("id"))
        await("the card") { shows(card, "张三", "规划司", "科员", "010-68500002") }
        tap(card.findViewById(R.id.tv_share))
        val share = startedIntent(card, ShareSingleChoiceActivity::class.java)
        assertEquals("张三", share.getStringExtra("title"))
        assertEquals(6, share.getIntExtra("from_mark", 0))
    }

    /** An item is shared with one colleague, then with several at once. */
    @Test
    fun share_withOneThenSeveral() {
        val share = shareScreen()
        await("my colleagues") { listShows(share.window.decorView, "管理员（国家发展改革委）") }
        tap(scrollTo(share.window.decorView, "管理员（国家发展改革委）"))
        send("请看看这本")
        assertTrue(share.isFinishing)

        val again = loaded(launch(share.intent))
        await("my colleagues") { listShows(again.window.decorView, "访客（国家发展改革委）") }
        tap(again.findViewById(R.id.tv_choice_stauts))
        tap(scrollTo(again.window.decorView, "访客（国家发展改革委）"))
        tap(scrollTo(again.window.decorView, "管理员（国家发展改革委）"))
        await("two chosen") { shows(again, "完成(2)") }
        tap(again.findViewById(R.id.tv_choice_stauts))
        send("")
    }

    /** Recipients found by name get the item. */
    @Test
    fun share_withSomeoneFound() {
        val share = shareScreen()
        tap(share.findViewById(R.id.ed_search))
        val search = follow(share, ShareSearchActivity::class.java)
        search.type(R.id.ed_search, "赵")
        await("the colleague found") { shows(search, "赵六（兵团发展改革委）") }
        tapText(search, "赵六（兵团发展改革委）")
        send("兵团的同事看看")
    }

    /** People of another unit: with nobody chosen the code's message, then the chosen one gets the item. */
    @Test
    fun share_withAnotherUnit() {
        val share = shareScreen()
        tap(share.findViewById(R.id.tv_unit_search))
        val units = follow(share, MailChoiceUnitActivity::class.java)
        tap(scrollTo(units.window.decorView, "兵团发展改革委"))
        val people = follow(units, ShareUnitChoiceActivity::class.java)
        tap(people.findViewById(R.id.tv_choice_stauts))
        await("the refusal") { latestToast() == "你是多选状态,请选择至少一个联系人" }
        tap(scrollTo(people.window.decorView, "赵六（兵团发展改革委）"))
        tap(people.findViewById(R.id.tv_choice_stauts))
        send("")
    }
}
