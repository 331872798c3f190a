/*
 * Robolectric tests that drive the account screens end to end: the register link, account
 * activation, password reset by phone code or by e-mail and landline, and finding the
 * administrator. Each test launches a real activity, types into its fields, taps its buttons and
 * checks toasts, dialog text and started intents. Steps that wait on a reply use idleUntil, while
 * local input checks are asserted at once. Each phone number stands for an account in a state the
 * test relies on, such as already active or able to reset.
 */
package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.ui.ForgetPasswordActivity
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.NewAccountActivationActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {

    /**
     * Null when no dialog is showing or it has no tv_content view, so comparisons with expected
     * text are false rather than throwing.
     */
    private fun dialogText(): String? = dialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /** The register link opens the server's register page. */
    @Test
    fun register_opensItsWebPage() {
        val login = launch<LoginActivity>()
        tap(login.findViewById(R.id.tv_register))
        val web = follow(login, WebActivity::class.java)
        // The WebActivity is identified by its from extra and a url ending in the register action,
        // and its visible text must include 注册.
        assertEquals(2, web.intent.getIntExtra("from", 0))
        assertTrue(web.intent.getStringExtra("url")!!.endsWith("c=User&a=RegisterH5"))
        assertTrue(visibleTexts(web).contains("注册"))
    }

    /** The activation is sent for review, the login screen gets the phone back and its login says so. */
    @Test
    fun activation_isSentForReview() {
        val login = launch<LoginActivity>()
        tap(login.findViewById(R.id.tv_account_activation))
        val act = follow(login, NewAccountActivationActivity::class.java)
        act.type(R.id.et_name, "周八")
        act.type(R.id.et_phone, "13900000008")
        tap(act.findViewById(R.id.tv_validate))
        // The code toast is awaited before the code is typed, since it arrives from an
        // asynchronous step.
        idleUntil("the code sent") { latestToast() == "验证码已发送" }
        act.type(R.id.et_validate, "123456")
        act.type(R.id.et_pass, "zhou-8888")
        act.type(R.id.et_confirm_pass, "zhou-8888")
        tap(act.findViewById(R.id.tv_three_confirm))
        idleUntil("the review notice") { dialogText() == "账号已提交管理员审核，请等待短信或邮件通知！" }
        confirmDialog()
        // 1180 is the result code activation sets on success, and the activity finishes itself
        // once the dialog is confirmed.
        assertEquals(1180, shadowOf(act).resultCode)
        assertTrue(act.isFinishing)

        // Robolectric does not pass results between activities by itself, so the activation's
        // result intent is handed to the login screen here under the same code.
        shadowOf(login).receiveResult(Intent(login, NewAccountActivationActivity::class.java), 1180, shadowOf(act).resultIntent)
        assertEquals("13900000008", login.findViewById<EditText>(R.id.et_useraccount).text.toString())
        logIn(login, "13900000008", "zhou-8888")
        // The newly activated account cannot log in yet; the login answers that it awaits review.
        idleUntil("the login's answer") { dialogText() == "账号正在等待管理员审核" }
    }

    /** The activation's checks: empty name, bad phone and mismatched passwords are refused; an active phone is told so. */
    @Test
    fun activation_refusesBadInput() {
        val act = launch<NewAccountActivationActivity>()
        act.type(R.id.et_phone, "13900000009")
        act.type(R.id.et_validate, "123456")
        act.type(R.id.et_pass, "abc12345")
        act.type(R.id.et_confirm_pass, "abc12346")
        // The name check fires first even though the passwords already differ; these refusals are
        // asserted without waiting.
        tap(act.findViewById(R.id.tv_three_confirm))
        assertEquals("姓名不能为空", latestToast())
        act.type(R.id.et_name, "周九")
        // Ten digits, one fewer than the eleven-digit numbers accepted elsewhere in these tests.
        act.type(R.id.et_phone, "1390000000")
        tap(act.findViewById(R.id.tv_three_confirm))
        assertEquals("您输入的手机号不正确", latestToast())
        act.type(R.id.et_phone, "13800000002")
        tap(act.findViewById(R.id.tv_three_confirm))
        assertEquals("两次输入的密码不一致,请重新输入", latestToast())

        act.type(R.id.et_confirm_pass, "abc12345")
        tap(act.findViewById(R.id.tv_three_confirm))
        idleUntil("the already-active notice") { dialogText() == "亲,您已激活账号,无需再次激活." }
        confirmDialog()
        assertTrue(act.isFinishing)
    }

    /** Reset by phone and code; a wrong code and a weak password are refused; the new one logs in. */
    @Test
    fun forgetPassword_byPhoneAndCode() {
        val login = launch<LoginActivity>()
        tap(login.findViewById(R.id.tv_forget_password))
        val forget = follow(login, ForgetPasswordActivity::class.java)
        forget.type(R.id.et_userphone, "13800000003")
        tap(forget.findViewById(R.id.validate))
        idleUntil("the code sent") { latestToast() == "验证码已发送" }
        forget.type(R.id.et_validate, "654321")
        forget.type(R.id.et_pass, "newpass99")
        forget.type(R.id.et_confirm_pass, "newpass99")
        tap(forget.findViewById(R.id.phone_submit))
        // The passwords here are valid, so the refusal comes from the code alone.
        idleUntil("the wrong code refused") { latestToast() == "验证码错误" }

        forget.type(R.id.et_validate, "123456")
        forget.type(R.id.et_pass, "newpassword")
        forget.type(R.id.et_confirm_pass, "newpassword")
        tap(forget.findViewById(R.id.phone_submit))
        // newpassword is letters only, one character type, so it breaks the rule quoted in the
        // dialog.
        idleUntil("the weak password refused") { dialogText() == "密码由6-16位数字、字母或符号组成，至少含有2种及以上的字符。" }
        confirmDialog()

        forget.type(R.id.et_pass, "newpass99")
        forget.type(R.id.et_confirm_pass, "newpass99")
        tap(forget.findViewById(R.id.phone_submit))
        idleUntil("the reset") { latestToast() == "密码已重置" }
        assertTrue(forget.isFinishing)

        // The reset password now logs in, reaching MainActivity and storing the account in
        // CONST.userInfo.
        logIn(login, "13800000003", "newpass99")
        follow(login, MainActivity::class.java)
        assertEquals("13800000003", CONST.userInfo!!.account)
    }

    /** Reset by e-mail and landline (both required). */
    @Test
    fun forgetPassword_byEmailAndLandline() {
        val forget = launch<ForgetPasswordActivity>()
        tap(forget.findViewById(R.id.tv_click_email))
        forget.type(R.id.et_email, "zhang@example.com")
        tap(forget.findViewById(R.id.email_submit))
        // The landline is required even with an e-mail typed, and its absence is asserted without
        // waiting.
        assertEquals("座机号码不能为空", latestToast())
        forget.type(R.id.et_zj_number, "010-68500002")
        tap(forget.findViewById(R.id.email_submit))
        idleUntil("the mail sent") { latestToast() == "重置密码邮件已发送至zhang@example.com" }
        assertTrue(forget.isFinishing)
    }

    /** The administrator is found by e-mail and called; without e-mail or landline the user is asked for one. */
    @Test
    fun findAdministrator_byEmailAndCall() {
        val forget = launch<ForgetPasswordActivity>()
        tap(forget.findViewById(R.id.tv_click_email))
        tap(forget.findViewById(R.id.email_contact))
        // Without an e-mail the screen asks for one at once instead of looking up the
        // administrator.
        assertEquals("亲,请输入您的邮箱", dialogText())
        confirmDialog()

        forget.type(R.id.et_email, "li@example.com")
        tap(forget.findViewById(R.id.email_contact))
        idleUntil("the call offer") { dialogText() == "确定拨打管理员电话吗?\n0771-5500001" }
        confirmDialog()
        // Confirming the dialog starts an ACTION_CALL intent to the number shown in it.
        val call = shadowOf(forget).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:0771-5500001"), call.data)
    }
}
