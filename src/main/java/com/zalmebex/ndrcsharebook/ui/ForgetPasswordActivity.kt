/*
 * Runs a password-recovery screen with two modes: phone (number, verification code, new password
 * twice) and email (email plus a zj number, with a link to reach a manager). Clicks go through
 * FastClick, which dispatches by view id to the activity's handlers. Each handler checks its
 * inputs, packs them into a positional ArrayList<Any> and hands it to mPresenter. The presenter
 * answers through the ForgetPasswordView overrides: getAuthCodeSuccess starts the countdown and
 * findPassSuccess closes the screen. Meanwhile ForgetPassTextWatcher keeps one flag per field, and
 * these shared flags decide whether each submit button is drawn red or grey.
 */
package com.zalmebex.ndrcsharebook.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.ForgetPasswordPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ForgetPasswordView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.timer.AuthTimer
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import kotlinx.android.synthetic.main.activity_forget_password.*
import java.lang.ref.WeakReference
import java.util.ArrayList

class ForgetPasswordActivity : BaseActivity<ForgetPasswordView, ForgetPasswordPresenter<ForgetPasswordView>>(), ForgetPasswordView {

    /**
     * Each flag is written only by ForgetPassTextWatcher for one field. The first four together
     * decide phone_submit's background and the last two decide email_submit's. They affect only
     * color; judgeEntry revalidates on submit.
     */
    private var userPhoneNoNull = false
    private var validateNoNull = false//验证码
    private var passNoNull = false
    private var confirmPassNoNull = false
    private var emailNoNull = false
    private var zjNoNull = false
    /**
     * Selects which branch judgeEntry validates. It is written only by clickCPhone and starts
     * true, matching the phone layout that initData shows.
     */
    private var isCheckPhone = true//是否是点击的电话

    private var timer: AuthTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // initClick attaches the text watchers before initData calls setAccount, so a prefilled
        // account runs afterTextChanged and sets userPhoneNoNull. initTimer runs last, so during
        // that prefill timer is still null and the watcher skips recoloring validate.
        initClick()
        initData()
        initTimer()
    }

    private fun initTimer() {
        // The countdown is set to 60000 ms in steps of 1000 ms, and setmView binds it to the
        // validate view.
        timer = AuthTimer(60000L, 1000L)
        timer?.setmView(validate)
    }

    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        tv_click_phone?.setOnClickListener(FastClick(this))
        tv_click_email?.setOnClickListener(FastClick(this))
        phone_submit?.setOnClickListener(FastClick(this))
        email_submit?.setOnClickListener(FastClick(this))
        email_contact?.setOnClickListener(FastClick(this))
        validate?.setOnClickListener(FastClick(this))
        initTextChangedLis()
    }

    private fun initTextChangedLis() {
        // The mark passed here picks the branch in afterTextChanged (0 phone, 1 code, 2 password,
        // 3 confirm, 4 email, 5 zj), so the numbers must stay in step with that when.
        et_userphone?.addTextChangedListener(ForgetPassTextWatcher(this, 0))
        et_validate?.addTextChangedListener(ForgetPassTextWatcher(this, 1))
        et_pass?.addTextChangedListener(ForgetPassTextWatcher(this, 2))
        et_confirm_pass?.addTextChangedListener(ForgetPassTextWatcher(this, 3))
        et_email?.addTextChangedListener(ForgetPassTextWatcher(this, 4))
        et_zj_number?.addTextChangedListener(ForgetPassTextWatcher(this, 5))
    }

    /**
     * True gives the red background and false the grey one. A null view is ignored.
     */
    private fun changeBtnColor(change: Boolean, textView: TextView?) {
        if (change) textView?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        else textView?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
    }

    /**
     * Swaps the two field groups. True hides every phone-mode view and shows the email fields,
     * hint, contact link and email submit; false does the reverse. It does not touch isCheckPhone,
     * so callers pair it with clickCPhone.
     */
    private fun showEmail(isShow: Boolean) {
        if (isShow) {
            tv_phone?.visibility = View.GONE
            et_userphone?.visibility = View.GONE
            validate?.visibility = View.GONE
            view_phone?.visibility = View.GONE

            tv_validate?.visibility = View.GONE
            et_validate?.visibility = View.GONE
            view_validate?.visibility = View.GONE

            tv_pass?.visibility = View.GONE
            et_pass?.visibility = View.GONE
            view_pass?.visibility = View.GONE

            tv_confirm_pass?.visibility = View.GONE
            et_confirm_pass?.visibility = View.GONE
            view_confirm_pass?.visibility = View.GONE

            phone_submit?.visibility = View.GONE

            tv_email?.visibility = View.VISIBLE
            et_email?.visibility = View.VISIBLE
            view_email?.visibility = View.VISIBLE

            tv_zj_number?.visibility = View.VISIBLE
            et_zj_number?.visibility = View.VISIBLE
            view_zj_number?.visibility = View.VISIBLE

            tv_email_bottom?.visibility = View.VISIBLE
            email_contact?.visibility = View.VISIBLE
            email_submit?.visibility = View.VISIBLE

        } else {
            tv_phone?.visibility = View.VISIBLE
            et_userphone?.visibility = View.VISIBLE
            validate?.visibility = View.VISIBLE
            view_phone?.visibility = View.VISIBLE

            tv_validate?.visibility = View.VISIBLE
            et_validate?.visibility = View.VISIBLE
            view_validate?.visibility = View.VISIBLE

            tv_pass?.visibility = View.VISIBLE
            et_pass?.visibility = View.VISIBLE
            view_pass?.visibility = View.VISIBLE

            tv_confirm_pass?.visibility = View.VISIBLE
            et_confirm_pass?.visibility = View.VISIBLE
            view_confirm_pass?.visibility = View.VISIBLE

            phone_submit?.visibility = View.VISIBLE

            tv_email?.visibility = View.GONE
            et_email?.visibility = View.GONE
            view_email?.visibility = View.GONE

            tv_zj_number?.visibility = View.GONE
            et_zj_number?.visibility = View.GONE
            view_zj_number?.visibility = View.GONE

            tv_email_bottom?.visibility = View.GONE
            email_contact?.visibility = View.GONE
            email_submit?.visibility = View.GONE
        }
    }

    /**
     * The back key goes through back() so the keyboard is hidden first. Every other key is
     * passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hides the keyboard using view_back as the anchor, then closes the screen. Both the back
     * arrow and the hardware back key end up here.
     */
    fun back() {
        Utils.hideKey(view_back)
        endOneActivity()
    }

    private fun initData() {
        tv_title?.text = "找回密码"
        setTopView(view_top_top)
        // Runs before showEmail(false), so an email account is written into et_email even though
        // the phone layout is what appears first.
        setAccount()
        showEmail(false)
        setEmailInfo()
    }

    private fun setEmailInfo() {
        val view = tv_email_bottom
        val string = resources.getString(R.string.email_find_info)
        setTextViewColor(view, "提示：", string)
    }

    /**
     * 设置账号信息
     */
    private fun setAccount() {
        if (CONST.userLoginInfo == null) return
        // A null login info or null account leaves both fields empty. The trimmed account goes to
        // the email field if it contains '@' and to the phone field otherwise.
        val account = CONST.userLoginInfo?.account ?: return
        //判断是否已"@"符号
        if (account.trim().indexOf("@") == -1) {//无"@"符号  是手机号码
            et_userphone?.setText(account.trim())
            // Puts the cursor at the end of the prefilled text, falling back to 0 when the text is
            // null.
            et_userphone?.setSelection(et_userphone?.text?.length ?: 0)
        } else {//有"@"符号  是邮箱账号
            et_email?.setText(account.trim())
            et_email?.setSelection(et_email?.text?.length ?: 0)
        }
    }

    /**
     * Colors only the first content1.length characters. With content1 "提示：" (3 chars), indices 0
     * to 2 turn red and the rest keeps the default color. A null view does nothing.
     */
    private fun setTextViewColor(textView: TextView?,
                                 content1: String, content2: String) {
        if (textView == null) return
        val html = content1 + content2
        val style = SpannableStringBuilder(html)
        style.setSpan(ForegroundColorSpan(resources
                .getColor(R.color.bg_e71b11)),
                0, content1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = style
    }

    /**
     * 必须要重写，得到presenter
     */
    override fun createPresenter(): ForgetPasswordPresenter<ForgetPasswordView> {

        return ForgetPasswordPresenter()
    }

    fun contactManager() {
        // judgePhoneOrDePhoneEntry fails only when both the email and zj fields are empty, so
        // filling either one is enough to request the manager phone.
        if (judgePhoneOrDePhoneEntry()) {
            getManagerPhone()
        }
    }

    fun choiceEmail() {//选择邮箱
        clickCPhone(false)
        showEmail(true)
    }

    fun choicePhone() {//选择手机
        clickCPhone(true)
        showEmail(false)
    }

    /**
     * judgeAuthCode only checks that the number is non-empty and exactly 11 chars. The code is
     * requested only when that passes.
     */
    fun validateClick() {//获取验证码
        Utils.hideKey(validate)
        //判断手机号码
        if (judgeAuthCode()) {

            getAuthCode()
        }
    }

    fun emailSubmitClick() {//email提交
        Utils.hideKey(email_submit)
        // judgeEntry branches on isCheckPhone, not on which button was pressed. Each submit button
        // is visible only in its own mode, so the two agree.
        if (judgeEntry()) {
            findPass(false)
        }
    }

    fun phoneSubmitClick() {//phone提交
        Utils.hideKey(phone_submit)
        if (judgeEntry()) {
            findPass(true)
        }
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    /**
     * Mark 0 shows a toast and mark 1 shows a modal dialog. Any other mark is silently ignored.
     */
    override fun getFail(msg: String, mark: Int) {
        when (mark) {
            0 -> ToastUtil.showToast(msg)
            1 -> showPhoneOrEmailDlg(msg)//邮箱错误，
        }
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 联系管理员
     * 获取管理员电话
     */
    private fun getManagerPhone() {
        // The presenter reads this list by position: index 0 is the email and index 1 is the zj
        // number.
        val list = ArrayList<Any>()
        list.add(et_email?.text.toString().trim())
        list.add(et_zj_number?.text.toString().trim())
        mPresenter?.getManagerPhone(list)
    }

    /**
     * 得到管理员电话
     */
    override fun getManagerPhoneSuccess(phone: String) {
        showTwoBtnDialog(phone)
    }

    private fun showTwoBtnDialog(phone: String) {
        // The confirm button calls callKF. When that returns true, meaning CALL_PHONE is not
        // granted, ACTION_DIAL opens the dialer with the number filled in. The dialog is dismissed
        // in both cases.
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("确定拨打管理员电话吗?\n" + phone)
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                if (callKF(phone)) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * 拨打电话
     */
    fun callKF(tel: String): Boolean {
        // Returns true when CALL_PHONE is not granted; then no call is placed here and the caller
        // opens the dialer instead. Returns false after the call activity is started.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel))
        // The permission is checked against BaseApplication.mContext rather than this activity.
        if (ActivityCompat.checkSelfPermission(BaseApplication.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return true
        }
        startActivity(intent)
        return false
    }

    private fun clickCPhone(isClick: Boolean) {
        // This is the only writer of isCheckPhone. It also recolors the two tabs and moves the
        // underline to the chosen one.
        isCheckPhone = isClick
        if (isClick) {
            tv_click_phone?.setTextColor(resources.getColor(R.color.bg_e71b11))
            tv_click_email?.setTextColor(resources.getColor(R.color.bg_666666))
            view_click_email?.visibility = View.GONE
            view_click_phone?.visibility = View.VISIBLE
        } else {
            tv_click_phone?.setTextColor(resources.getColor(R.color.bg_666666))
            tv_click_email?.setTextColor(resources.getColor(R.color.bg_e71b11))
            view_click_email?.visibility = View.VISIBLE
            view_click_phone?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the countdown from touching views after destroy. Nulling timer makes
        // the watcher's null check skip the validate recolor.
        timer?.cancel()
        timer = null
    }

    /**
     * 判断获取验证码
     */
    private fun judgeAuthCode(): Boolean {
        // Only the outer ends are trimmed, and only the length is tested. "12345678901" passes,
        // "1234567890" gets the incorrect-number toast, and letters of the right length also pass.
        val phone = et_userphone?.text.toString().trim()
        if ("" == phone) {
            ToastUtil.showToast("手机号码不能为空")
            return false
        }
        if (phone.length != 11) {
            ToastUtil.showToast("您输入的手机号不正确")
            return false
        }
        return true
    }

    /**
     * 判断输入的手机或者邮箱
     */
    private fun judgePhoneOrDePhoneEntry(): Boolean {
        val email = et_email?.text.toString().trim()
        val zjNum = et_zj_number?.text.toString().trim()
        if ("" == email && "" == zjNum) {
            showPhoneOrEmailDlg("亲,请输入您的邮箱")
            return false
        }
        return true
    }

    /**
     * 判断输入框
     */
    private fun judgeEntry(): Boolean {
        // The phone checks run in order, and the first failure shows its toast and returns false.
        // Password and confirmation must each be 6 to 16 chars after trimming and must match. For
        // example, "abc123" with "abc1234" passes both length checks but fails the match.
        if (isCheckPhone) {
            val phone = et_userphone?.text.toString().trim()
            if ("" == phone) {
                ToastUtil.showToast("手机号码不能为空")
                return false
            }
            if (phone.length != 11) {
                ToastUtil.showToast("您输入的手机号不正确")
                return false
            }
            val validate = et_validate?.text.toString().trim()
            if ("" == validate) {
                ToastUtil.showToast("验证码不能为空")
                return false
            }
            val pass = et_pass?.text.toString().trim()
            if (pass.isEmpty()) {
                ToastUtil.showToast("密码不能为空")
                return false
            }
            if (pass.length < 6 || pass.length > 16) {
                ToastUtil.showToast("密码在6位到16位之间")
                return false
            }
            val confirmPass = et_confirm_pass?.text.toString().trim()
            if ("" == confirmPass) {
                ToastUtil.showToast("确认密码不能为空")
                return false
            }
            if (confirmPass.length < 6 || confirmPass.length > 16) {
                ToastUtil.showToast("密码在6位到16位之间")
                return false
            }
            if (pass != confirmPass) {
                ToastUtil.showToast("密码和确认密码不一致")
                return false
            }
            return true
        } else {
            // Email mode checks only that the email and zj fields are non-empty, with no format
            // check.
            val email = et_email?.text.toString().trim()
            if ("" == email) {
                ToastUtil.showToast("邮箱不能为空")
                return false
            }
            val zjNum = et_zj_number?.text.toString().trim()
            if ("" == zjNum) {
                ToastUtil.showToast("座机号码不能为空")
                return false
            }
        }
        return true
    }

    /**
     * 显示弹出Dialog
     */
    private fun showPhoneOrEmailDlg(content: String) {
        // With cancel-on-outside-touch and cancelable both off, the dialog closes only through its
        // single button.
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent(content)
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                dialog.dismiss()
            }

        })
    }

    private fun findPass(isPhone: Boolean) {
        // The list is positional: [isPhone, phone, code, password, email, zj]. All six values are
        // sent in both modes, including those from fields that are hidden.
        val list = ArrayList<Any>()
        list.add(isPhone)
        list.add(et_userphone?.text.toString().trim())
        list.add(et_validate?.text.toString().trim())
        list.add(et_pass?.text.toString().trim())
        list.add(et_email?.text.toString().trim())
        list.add(et_zj_number?.text.toString().trim())
        mPresenter?.findPass(list)
    }

    override fun findPassSuccess() {
        // Closes the screen after the presenter reports that the password was recovered.
        endOneActivity()
    }

    /**
     * 获取验证码
     */
    private fun getAuthCode() {
        val list = ArrayList<Any>()
        list.add(et_userphone?.text.toString().trim())
        mPresenter?.getAuthCode(list)
    }

    override fun getAuthCodeSuccess() {
        // The countdown starts only once the presenter confirms the code was sent, not when the
        // button is tapped.
        timer?.start()
    }

    /**
     * Holds the activity only weakly, ignores clicks once it is gone or finishing, and ignores
     * view ids it does not list.
     */
    private class FastClick(aty: ForgetPasswordActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<ForgetPasswordActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> aty.back()
                    R.id.tv_click_phone -> aty.choicePhone()
                    R.id.tv_click_email -> aty.choiceEmail()
                    R.id.phone_submit -> aty.phoneSubmitClick()
                    R.id.email_contact -> aty.contactManager()
                    R.id.email_submit -> aty.emailSubmitClick()
                    R.id.validate -> aty.validateClick()//获取认证码
                }
            }
        }
    }

    private class ForgetPassTextWatcher(aty: ForgetPasswordActivity, private val mark: Int) : TextWatcher {

        private val atyInstance: WeakReference<ForgetPasswordActivity> = WeakReference(aty)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * A null Editable or a gone or finishing activity makes the call a no-op.
         */
        override fun afterTextChanged(s: Editable?) {
            val aty = atyInstance.get()
            if (aty != null && !aty.isFinishing && s != null) {
                when (mark) {
                    0 -> {
                        // Recolors validate only when timer exists and its number is 60. Within
                        // that, the else pairs with the inner length test: an 11-char field turns
                        // it red and 10 chars turns it grey.
                        if (aty.timer != null && aty.timer?.number == 60)//没有倒计时
                            if (s.length == 11) aty.validate?.setTextColor(ContextCompat.getColor(aty.applicationContext, R.color.bg_e71b11))
                            else aty.validate?.setTextColor(ContextCompat.getColor(aty.applicationContext, R.color.bg_666666))
                        val phone = aty.et_userphone?.text.toString().trim()
                        // Uses trimmed text, while the validate color above uses the raw length,
                        // so a number padded with spaces can color validate grey yet still set
                        // this flag true.
                        aty.userPhoneNoNull = "" != phone && phone.length == 11
                        aty.changeBtnColor(aty.userPhoneNoNull && aty.validateNoNull && aty.passNoNull && aty.confirmPassNoNull,
                                aty.phone_submit)
                    }
                    1 -> {
                        aty.validateNoNull = s.length > 0
                        aty.changeBtnColor(aty.userPhoneNoNull && aty.validateNoNull && aty.passNoNull && aty.confirmPassNoNull,
                                aty.phone_submit)
                    }
                    2 -> {
                        // Raw length counts spaces, unlike judgeEntry, which trims. For example, 5
                        // gives false and 6 or 16 give true, while 17 gives false.
                        aty.passNoNull = s.length in 6..16
                        aty.changeBtnColor(aty.userPhoneNoNull && aty.validateNoNull && aty.passNoNull && aty.confirmPassNoNull,
                                aty.phone_submit)
                    }
                    3 -> {
                        aty.confirmPassNoNull = s.length in 6..16
                        aty.changeBtnColor(aty.userPhoneNoNull && aty.validateNoNull && aty.passNoNull && aty.confirmPassNoNull,
                                aty.phone_submit)
                    }
                    4 -> {
                        aty.emailNoNull = s.length > 0
                        // The email submit button turns red only when both the email and zj fields
                        // hold at least one character.
                        aty.changeBtnColor(aty.emailNoNull && aty.zjNoNull,
                                aty.email_submit)
                    }
                    5 -> {
                        aty.zjNoNull = s.length > 0
                        aty.changeBtnColor(aty.emailNoNull && aty.zjNoNull,
                                aty.email_submit)
                    }
                }
            }

        }

    }
}
