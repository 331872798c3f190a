/*
 * Robolectric tests for the my page itself and the profile screens reached from it: items shown by
 * unit and role, daily sign-in, the points page, profile display, avatar upload, editing profile
 * fields, changing phone and e-mail, and changing the password. detail reads the logged-in user's
 * record straight from the backend, so a test can confirm that a change was stored and not only
 * shown. Most tests take the same path: open the my page, tap its header, follow UserInfoActivity
 * and wait for the user's name (张三) before going further. Screens opened in a chain are left in
 * reverse order through returnTo.
 */
package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.ChangeInfoActivity
import com.zalmebex.ndrcsharebook.ui.ChangePESecondActivity
import com.zalmebex.ndrcsharebook.ui.ChangePasswordActivity
import com.zalmebex.ndrcsharebook.ui.ChangePhoneOrEmailActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.SettingActivity
import com.zalmebex.ndrcsharebook.ui.UserInfoActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The screens are tall enough that the my page's whole list is laid out. */
@Config(qualifiers = "h1600dp")
class MyPageTest : AppTest() {

    /** What the backend holds for the logged-in user. */
    private fun detail(): JSONObject {
        // The current token is read on each call, so it queries whichever user is logged in at
        // that moment.
        val c = URL("http://127.0.0.1:${server.port()}/center?m=App&c=Center&a=UserDetail&token=${CONST.userInfo!!.token}").openConnection() as HttpURLConnection
        // The user's fields sit under "content"; getJSONObject throws JSONException if the reply
        // has no such object.
        return JSONObject(c.inputStream.reader().readText()).getJSONObject("content")
    }

    /** The my page's items follow the unit (its own library or not) and the role. */
    @Test
    fun myPage_itemsByUnitAndRole() {
        // This account's unit is expected to show the shorter list, without 当前借阅, 阅读排行, 图书需求申请,
        // 图书管理 and 激活审核.
        var main = myPage(loggedInMain("zhao@example.com", "abc12345"))
        var texts = visibleTexts(main)
        assertTrue(texts.containsAll(listOf("我的收藏", "我的足迹", "借阅历史", "文件共享申请", "统计中心", "点评中心", "联系管理员", "操作手册", "设置")))
        assertFalse(texts.any { it in listOf("当前借阅", "阅读排行", "图书需求申请", "图书管理", "激活审核") })

        // A second login in the same test; the second account's page must include all those
        // entries and more.
        main = myPage(loggedInMain("13800000001", "admin123"))
        texts = visibleTexts(main)
        // The second account is only checked for entries it must have, not for entries it must
        // lack.
        assertTrue(texts.containsAll(listOf("当前借阅", "当前预订", "阅读排行", "图书需求申请", "图书管理", "上传图书封面", "激活审核", "帮助中心")))
    }

    /** The daily sign-in gives points; once signed in, the header sends no second one. */
    @Test
    fun signIn_givesPointsOnce() {
        val main = myPage()
        tap(main.findViewById(R.id.img_sign_in))
        // a loading dialog shows first, while the sign-in is on its way
        idleUntil("the sign-in dialog") { dialogTexts().containsAll(listOf("签到成功", "奖励5积分,棒棒哒!")) }
        confirmDialog()
        // After the first sign-in, the header shows a streak of one day.
        assertTrue(visibleTexts(main).contains("已连续签到1天"))

        // The second click must not bring up the 今天已经签到过了 toast; latestToast returning nothing, or
        // an earlier toast, also passes.
        main.findViewById<View>(R.id.img_sign_in).performClick()
        settle()
        assertNotEquals("今天已经签到过了", latestToast())
    }

    /** The points explanation opens its page. */
    @Test
    fun points_openTheirPage() {
        val main = myPage()
        tap(main.findViewById(R.id.tv_integral_explanation))
        val web = follow(main, WebActivity::class.java)
        assertEquals("积分说明", web.intent.getStringExtra("title"))
        // The points page url must carry the id=ndrc query.
        assertTrue(web.intent.getStringExtra("url")!!.contains("c=Center&a=Integral&id=ndrc"))
    }

    /** The profile shows the user's data, with a placeholder where there is none. */
    @Test
    fun profile_showsUserData() {
        val main = myPage()
        tap(main.findViewById(R.id.my_top_item_view))
        val info = follow(main, UserInfoActivity::class.java)
        idleUntil("the profile") { visibleTexts(info).contains("张三") }
        // 暂无昵称 stands where the user has no nickname; the other fields come from the user's
        // record.
        assertTrue(visibleTexts(info).containsAll(listOf("暂无昵称", "13800000002", "010-68500002", "zhang@example.com", "国家发展改革委", "规划司", "科员", "一级主任科员")))
    }

    /** The picture picked in the gallery is uploaded as the avatar. */
    @Test
    fun avatar_pickedPictureIsUploaded() {
        val main = myPage()
        tap(main.findViewById(R.id.my_top_item_view))
        val info = follow(main, UserInfoActivity::class.java)
        // The old avatar value is read before the upload so that a change can be detected later.
        val before = detail().getString("img")
        // the profile's own request holds the screen's requests back until it answers
        settle()
        tap(info.findViewById(R.id.photo_ll))
        val sheet = dialog()!!.window!!.decorView
        // Row 1 of the bottom sheet is clicked; getChildAt(1) requires at least two rows to be
        // laid out, and this row leads to the activity for result that is read below.
        views(sheet).filterIsInstance<ListView>().single().run { performItemClick(getChildAt(1), 1, 1) }

        // the gallery (outside the app) hands back a picture
        val picked = shadowOf(info).nextStartedActivityForResult
        val file = File(info.cacheDir, "picked.png")
        // A 40 x 30 PNG written into the app's cache; PNG is lossless, so the quality argument of
        // 100 has no effect.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result comes back as RESULT_OK with a file URI, as a gallery would return a picked
        // picture.
        shadowOf(info).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The backend is polled until its avatar value differs from the one read before.
        idleUntil("the upload") { detail().getString("img") != before }
        assertTrue(detail().getString("img").contains("/avatar/"))
    }

    /** Nickname, signature and landline are changed, shown on the profile and held by the backend. */
    @Test
    fun nicknameSignatureLandline_changed() {
        val main = myPage()
        tap(main.findViewById(R.id.my_top_item_view))
        val info = follow(main, UserInfoActivity::class.java)
        idleUntil("the profile") { visibleTexts(info).contains("张三") }
        // All three rows open ChangeInfoActivity with the same et_content field; only the text
        // typed differs.
        for ((row, text) in listOf(R.id.nickname_ll to "小张", R.id.autograph_ll to "开卷有益", R.id.de_phone_ll to "010-12345678")) {
            tap(info.findViewById(row))
            val change = follow(info, ChangeInfoActivity::class.java)
            change.type(R.id.et_content, text)
            tap(change.findViewById(R.id.tv_save))
            idleUntil("the change saved") { change.isFinishing }
            // The profile only shows the new text after the return, so it must take up the change
            // when it comes back to the front.
            returnTo(info, change)
            assertTrue(visibleTexts(info).contains(text))
        }
        val held = detail()
        // The backend stores these three values as nickName, sign and zuoji.
        assertEquals(listOf("小张", "开卷有益", "010-12345678"), listOf(held.getString("nickName"), held.getString("sign"), held.getString("zuoji")))
    }

    /** After the password check the phone is changed with a code (the saved login account follows), then the e-mail. */
    @Test
    fun phoneAndEmail_changedAfterPasswordCheck() {
        val main = myPage()
        tap(main.findViewById(R.id.my_top_item_view))
        val info = follow(main, UserInfoActivity::class.java)
        idleUntil("the profile") { visibleTexts(info).contains("张三") }
        tap(info.findViewById(R.id.phone_ll))
        val check = follow(info, ChangePhoneOrEmailActivity::class.java)
        check.type(R.id.et_content, "wrong-pass")
        tap(check.findViewById(R.id.tv_next))
        // The wrong password is refused by the backend, so the test waits for the toast instead of
        // checking it at once.
        idleUntil("the password refused") { latestToast() == "密码错误" }
        check.type(R.id.et_content, "abc12345")
        tap(check.findViewById(R.id.tv_next))
        val second = follow(check, ChangePESecondActivity::class.java)
        second.type(R.id.et_content, "13900000012")
        tap(second.findViewById(R.id.validate))
        // A code must be requested before it is confirmed; the test then types 123456.
        idleUntil("the code sent") { latestToast() == "验证码已发送" }
        second.type(R.id.et_authcode, "123456")
        tap(second.findViewById(R.id.tv_confirm))
        idleUntil("the change confirmed") { dialogTexts().contains("更改手机号成功!下次可使用新的手机号登录.") }
        confirmDialog()
        // The change screens are left in reverse order of opening: first the second step, then the
        // password check.
        returnTo(check, second)
        returnTo(info, check)
        assertTrue(visibleTexts(info).contains("13900000012"))
        assertEquals("13900000012", detail().getString("phone"))
        // The saved login account must change too, so the next login uses the new phone number.
        assertEquals("13900000012", CONST.getUserLoginInfo()!!.account)

        tap(info.findViewById(R.id.email_ll))
        val emailCheck = follow(info, ChangePhoneOrEmailActivity::class.java)
        emailCheck.type(R.id.et_content, "abc12345")
        tap(emailCheck.findViewById(R.id.tv_next))
        val email = follow(emailCheck, ChangePESecondActivity::class.java)
        email.type(R.id.et_content, "zhang.san@")
        tap(email.findViewById(R.id.tv_confirm))
        // Checked at once, so the e-mail format is tested on the device before any request is
        // sent.
        assertEquals("邮箱地址错误,请填写正确的邮箱地址", latestToast())
        email.type(R.id.et_content, "zhang.san@example.com")
        tap(email.findViewById(R.id.tv_confirm))
        idleUntil("the e-mail change confirmed") { dialogTexts().contains("更改邮箱成功!下次可使用新的邮箱登录.") }
        confirmDialog()
        returnTo(emailCheck, email)
        returnTo(info, emailCheck)
        assertTrue(visibleTexts(info).contains("zhang.san@example.com"))
        assertEquals("zhang.san@example.com", detail().getString("email"))
    }

    /** The password change refuses a wrong old one, a mismatch and a weak one; then the new one logs in. */
    @Test
    fun password_changedThenLogsIn() {
        val main = myPage()
        tapText(main.window.decorView, "设置")
        val settings = follow(main, SettingActivity::class.java)
        tap(settings.findViewById(R.id.changePWD_ll))
        val change = follow(settings, ChangePasswordActivity::class.java)
        // Fills in all three fields and submits; each call overwrites what the previous call
        // typed.
        fun submit(old: String, new: String, again: String) {
            change.type(R.id.et_useroldpwd, old); change.type(R.id.et_newpwd, new); change.type(R.id.et_againpwd, again)
            tap(change.findViewById(R.id.submit))
        }
        submit("abc12345", "read-more1", "read-more2")
        // A mismatch is refused at once, before the old password is sent to the backend.
        assertEquals("两次输入的密码不一致,请重新输入", latestToast())
        submit("abc99999", "read-more1", "read-more1")
        // A wrong old password is refused by the backend, so its toast is awaited.
        idleUntil("the wrong old password refused") { latestToast() == "原密码错误" }
        // "readmorebooks" has only letters, one kind of character, so it breaks the rule shown in
        // the dialog; "read-more1" mixes letters, a hyphen and a digit.
        submit("abc12345", "readmorebooks", "readmorebooks")
        // The safe calls make the poll return false while no dialog is shown.
        idleUntil("the weak password refused") { dialog()?.findViewById<TextView>(R.id.tv_content)?.text == "密码由6-16位数字、字母或符号组成，至少含有2种及以上的字符。" }
        confirmDialog()
        submit("abc12345", "read-more1", "read-more1")
        // On success the dialog sends the user back to the login screen, which is followed from
        // the change screen.
        idleUntil("the change confirmed") { dialog()?.findViewById<TextView>(R.id.tv_content)?.text == "你已成功修改密码!点击确定返回登录界面重新登录" }
        confirmDialog()
        val login = follow(change, LoginActivity::class.java)
        logIn(login, "13800000002", "read-more1")
        // Reaching MainActivity with the new password shows that the change took effect for login.
        follow(login, MainActivity::class.java)
    }
}
