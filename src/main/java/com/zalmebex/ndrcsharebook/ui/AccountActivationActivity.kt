/*
 * Runs a three-page account activation flow: a name page, then a page for unit, office, post,
 * level and two toggles, then a login page with phone or email, a verification code and a
 * password. Each page button first runs a local check, then passes a parameter list to the
 * presenter. The presenter's success callbacks slide the current page out and the next page in, or
 * show the final dialog. Text watchers keep boolean flags in step with the fields, and those flags
 * set the button colours and choose which login branch is checked. While a slide runs, isStop
 * blocks most taps, and userInfo carries the server's or a chooser's data into the second page and
 * the final request.
 */
package com.zalmebex.ndrcsharebook.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.model.user.UserInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.AccountActivationPresenter
import com.zalmebex.ndrcsharebook.mvp.view.AccountActivationView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.timer.AuthTimer
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnH5TitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog

import ir.neo.stepbarview.StepBarView

import java.lang.ref.WeakReference

/**
 * Implements AccountActivationView so the presenter created in createPresenter can call back into
 * this page; mPresenter and dialog are inherited from BaseActivity.
 */
class AccountActivationActivity : BaseActivity<AccountActivationView, AccountActivationPresenter<AccountActivationView>>(),
    AccountActivationView {
    /**
     * 第三页确定点击
     */
    fun threeClick() {
        // isStop is true while a page slide runs, so a tap during the slide sends no request.
        if (isStop) {
            return
        }
        // judgeLoginEntry shows its own toast on failure, so returning here needs no message.
        if (!judgeLoginEntry()) {
            return
        }
        threeConfirm()
    }

    /**
     * 第二页下一步点击
     * 判断第二页数据是否完整
     */
    fun secondClick() {
        if (isStop) {
            return
        }
        // judgeSecondEntry toasts the first empty field itself; the presenter is only called when
        // all four are filled.
        if (!judgeSecondEntry()) {
            return
        }
        judgeSecond()
    }

    /**
     * Name page button, with the same guard order as the other page buttons: animation check
     * first, then the local empty check, then the presenter request through judgeName.
     */
    fun nameClick() {
        if (isStop) {
            return
        }
        if (!judgeNameEntry()) {
            return
        }
        judgeName()
    }

    /**
     * Holds the activity only through a WeakReference, so a listener kept by a view does not pin
     * the activity. Each tap fetches it again and drops the event if it was collected or is
     * finishing.
     */
    private class FastClick(aty: AccountActivationActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<AccountActivationActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = if (atyInstance != null) atyInstance.get() else null
            if (!isActivityAlive(aty)) {
                return
            }
            // Routes by view id. initClick installs one instance per view, and ids not listed here
            // do nothing.
            when (v.id) {
                R.id.view_back ->{//返回
                    aty?.back()
                }
                R.id.tv_validate ->{//验证码
                    aty?.validateClick()
                }
                R.id.view_manager ->{
                    aty?.setManager()
                }
                R.id.view_team ->{
                    aty?.setTeam()
                }
                R.id.view_level ->{
                    aty?.choiceLevel()
                }
                R.id.view_post ->{
                    aty?.choicePost()
                }
                R.id.view_office ->{
                    aty?.choiceOffice()
                }
                R.id.view_unit ->{
                    aty?.choiceUnit()
                }
                R.id.tv_three_confirm ->{//确定
                    aty?.threeClick()
                }
                R.id.tv_second_next ->{//下一步
                    aty?.secondClick()
                }
                R.id.tv_name_next ->{//名称下一步
                    aty?.nameClick()
                }
            }
        }

        private fun isActivityAlive(aty: AccountActivationActivity?): Boolean {
            return aty != null && !aty.isFinishing
        }
    }
    /**
     * One watcher per field, told apart by mark: 0 phone, 1 email, 2 password, 3 confirm password,
     * 4 verification code, 5 name (see initLoginEt and initNameEt). Each edit refreshes that
     * field's flag on the activity, then repaints the matching button.
     */
    private class ACCTextChangedLis(aty: AccountActivationActivity, mark: Int): TextWatcher {
        private val atyInstance: WeakReference<AccountActivationActivity> = WeakReference(aty)
        private val mark: Int? = mark
        override fun afterTextChanged(s: Editable?) {
            val aty = if (atyInstance != null) atyInstance.get() else null
            if (!isActivityAlive(aty)) {
                return
            }
            if (mark != null && mark == 0){
                if (aty != null) {
                    // Uses the raw length, not the trimmed one, so a field of only spaces counts
                    // as filled here even though judgeLoginEntry later trims it and rejects it.
                    aty.phoneNoNull = s != null && s.isNotEmpty()
                }
                if (aty != null) {
                    aty.changeLoginBtnColor()
                }
            }else if (mark != null && mark == 1){
                if (aty != null) {
                    aty.emailNoNull = s != null && s.isNotEmpty()
                }
                if (aty != null) {
                    aty.changeLoginBtnColor()
                }
            }else if (mark != null && mark == 2){
                if (aty != null) {
                    // Range check on the untrimmed length: "abcde" (5) gives false, "abcdef" (6)
                    // gives true, and 17 characters give false.
                    aty.passNoNull = s != null && s.length in 6..16
                }
                if (aty != null) {
                    // Compares the trimmed text of both fields, read fresh from the views, so
                    // editing either password field keeps confirmEqualNew current. Two empty
                    // fields compare equal, but the length flags then stay false and the button
                    // stays grey.
                    if (aty.findViewById<EditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' } == aty.findViewById<EditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }) {//两次密码输入一致
                        aty.confirmEqualNew = true
                    } else {
                        aty.confirmEqualNew = false
                    }
                }
                if (aty != null) {
                    aty.changeLoginBtnColor()
                }
            }else if (mark != null && mark == 3){
                if (aty != null) {
                    // Same 6..16 rule as mark 2, applied to the confirm field.
                    aty.cPassNoNull = s != null && s.length in 6..16
                }
                if (aty != null) {
                    if (aty.findViewById<EditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' } == aty.findViewById<EditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }) {//两次密码输入一致
                        aty.confirmEqualNew = true
                    } else {
                        aty.confirmEqualNew = false
                    }
                }
                if (aty != null) {
                    aty.changeLoginBtnColor()
                }
            }else if (mark != null && mark == 4){
                if (aty != null) {
                    aty.validateNoNull = s != null && s.isNotEmpty()
                }
                if (aty != null) {
                    aty.changeLoginBtnColor()
                }
            }else if (mark != null && mark == 5){
                if (aty != null) {
                    // Only the name page button depends on this flag, so changeNameBtnColor runs
                    // instead of changeLoginBtnColor.
                    aty.nameNoNull = s != null && s.isNotEmpty()
                }
                if (aty != null) {
                    aty.changeNameBtnColor()
                }
            }

        }

        /**
         * These two callbacks do nothing beyond the liveness check; only afterTextChanged updates
         * state.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            val aty = if (atyInstance != null) atyInstance.get() else null
            if (!isActivityAlive(aty)) {
                return
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val aty = if (atyInstance != null) atyInstance.get() else null
            if (!isActivityAlive(aty)) {
                return
            }
        }

        private fun isActivityAlive(aty: AccountActivationActivity?): Boolean {
            return aty != null && !aty.isFinishing
        }

    }
    /**
     * Built in initTimer, started only after the presenter reports success in
     * getAuthCodeSuccessStatus, and cancelled in onDestroy.
     */
    private var timer: AuthTimer? = null
    /**
     * Set by judgeNameSuccessStatus or by a chooser result in onActivityResult. While it is still
     * unset, judgeSecond and threeConfirm pass null to the presenter.
     */
    private var userInfo: ActUserInfo? = null
    /**
     * True from the start to the end of each slide in moveAnimation. The page buttons, back and
     * the chooser openers check it.
     */
    private var isStop: Boolean = false
    /**
     * Toggle values are 0 or 1. changeImgBtn shows share_no_choice for 1 and share_yes_choice for
     * 0, and judgeSecond sends the value as the text "0" or "1".
     */
    private var choiceTeam: Int = 1
    private var choiceManager: Int = 1
    /**
     * Field flags written only by ACCTextChangedLis; they start false because the watchers fire
     * only on edits.
     */
    private var nameNoNull: Boolean = false
    private var phoneNoNull: Boolean = false
    private var validateNoNull: Boolean = false
    private var emailNoNull: Boolean = false
    private var passNoNull: Boolean = false
    private var cPassNoNull: Boolean = false
    /**
     * True when the trimmed password and confirm texts match.
     */
    private var confirmEqualNew: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initClick, initData and initTimer, because all of them
        // look up views with findViewById.
        setContentView(R.layout.activity_account_activation)
        initClick()
        initData()
        initTimer()
    }

    /**
     * Stops the timer together with the activity and clears the field.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }
    private fun initTimer() {
        // The timer is bound to tv_validate, the same view whose tap requests a code.
        timer = AuthTimer((60000).toLong(), (1000).toLong())
        if (timer != null) {
            timer!!.setmView(findViewById(R.id.tv_validate))
        }
    }

    override fun createPresenter(): AccountActivationPresenter<AccountActivationView> {
        return AccountActivationPresenter()
    }

    /**
     * Each clickable view gets its own FastClick instance, and the null checks skip views the
     * layout lacks. The text watchers are attached at the end.
     */
    private fun initClick() {
        if (findViewById<View>(R.id.view_back) != null) {
            findViewById<View>(R.id.view_back).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_unit) != null) {
            findViewById<View>(R.id.view_unit).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_office) != null) {
            findViewById<View>(R.id.view_office).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_post) != null) {
            findViewById<View>(R.id.view_post).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_level) != null) {
            findViewById<View>(R.id.view_level).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_team) != null) {
            findViewById<View>(R.id.view_team).setOnClickListener(FastClick(this))
        }
        if (findViewById<View>(R.id.view_manager) != null) {
            findViewById<View>(R.id.view_manager).setOnClickListener(FastClick(this))
        }
        if (findViewById<TextView>(R.id.tv_validate) != null) {
            findViewById<TextView>(R.id.tv_validate).setOnClickListener(FastClick(this))
        }
        if (findViewById<TextView>(R.id.tv_name_next) != null) {
            findViewById<TextView>(R.id.tv_name_next).setOnClickListener(FastClick(this))
        }
        if (findViewById<TextView>(R.id.tv_second_next) != null) {
            findViewById<TextView>(R.id.tv_second_next).setOnClickListener(FastClick(this))
        }
        if (findViewById<TextView>(R.id.tv_three_confirm) != null) {
            findViewById<TextView>(R.id.tv_three_confirm).setOnClickListener(FastClick(this))
        }
        initNameEt()
        initLoginEt()
    }

    private fun initLoginEt() {
        if (findViewById<EditText>(R.id.et_phone) != null) {
            findViewById<EditText>(R.id.et_phone).addTextChangedListener(ACCTextChangedLis(this, 0))
        }
        if (findViewById<EditText>(R.id.et_email) != null) {
            findViewById<EditText>(R.id.et_email).addTextChangedListener(ACCTextChangedLis(this, 1))
        }
        if (findViewById<EditText>(R.id.et_pass) != null) {
            findViewById<EditText>(R.id.et_pass).addTextChangedListener(ACCTextChangedLis(this, 2))
        }
        if (findViewById<EditText>(R.id.et_confirm_pass) != null) {
            findViewById<EditText>(R.id.et_confirm_pass).addTextChangedListener(ACCTextChangedLis(this, 3))
        }
        if (findViewById<EditText>(R.id.et_validate) != null) {
            findViewById<EditText>(R.id.et_validate).addTextChangedListener(ACCTextChangedLis(this, 4))
        }
    }

    private fun initNameEt() {
        if (findViewById<EditText>(R.id.et_name) != null) {
            findViewById<EditText>(R.id.et_name).addTextChangedListener(ACCTextChangedLis(this, 5))
        }
    }

    /**
     * The third page button turns red only when phone plus code, or email, is filled, both
     * passwords are 6..16 long, and they match. Example: email filled and both passwords "abc123"
     * gives red; confirm "abc12" gives grey. This sets the colour only, and threeClick still
     * validates through judgeLoginEntry.
     */
    private fun changeLoginBtnColor() {
        if ((phoneNoNull && validateNoNull)
            || emailNoNull) {
            if (passNoNull && cPassNoNull) {
                if (confirmEqualNew) {
                    findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
                } else {
                    findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
                }
            } else {
                findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
            }
        } else {
            findViewById<TextView>(R.id.tv_three_confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun changeNameBtnColor() {
        if (nameNoNull) {
            findViewById<TextView>(R.id.tv_name_next)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.tv_name_next)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)

        }
    }

    /**
     * Red only when each of unit, office, post and level differs from "". setSecondInfo and the
     * two toggles call this to repaint, and unlike judgeSecondEntry it applies no trim.
     */
    private fun changeSecondBtn() {
        if ("" != findViewById<TextView>(R.id.tv_unit)?.text) {
            if ("" != findViewById<TextView>(R.id.tv_office)?.text) {
                if ("" != findViewById<TextView>(R.id.tv_post)?.text) {
                    if ("" != findViewById<TextView>(R.id.tv_level)?.text) {

                        findViewById<TextView>(R.id.tv_second_next)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
                        return
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_second_next)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
    }

    private fun judgeNameEntry(): Boolean {
        // The trim drops spaces and control characters (anything <= ' '), so a name made only of
        // spaces is rejected.
        val nameEntry = findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' }
        if ("" == nameEntry) {
            ToastUtil.showToast("姓名不能为空")
            return false
        }
        return true
    }

    /**
     * Rebuilds each second-page title as "*" plus its string resource, with only the star
     * coloured.
     */
    private fun addStar() {
        setTextViewColor(
            findViewById(R.id.tv_unit_title),
            "*",
            resources.getString(R.string.unit)
        )
        setTextViewColor(
            findViewById(R.id.tv_office_title),
            "*",
            resources.getString(R.string.office)
        )
        setTextViewColor(
            findViewById(R.id.tv_post_title),
            "*",
            resources.getString(R.string.post)
        )
        setTextViewColor(
            findViewById(R.id.tv_level_title),
            "*",
            resources.getString(R.string.level)
        )
    }

    /**
     * Colours characters 0 until content1.length, so "*" plus a title colours only index 0.
     */
    private fun setTextViewColor(textView: TextView?, content1: String, content2: String) {
        if (textView == null) {
            return
        }
        val totalText = content1 + content2
        val builder = SpannableStringBuilder(totalText)
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.bg_e71b11)),
            0,
            content1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = builder
    }

    /**
     * phoneNoNull picks the account branch. Any text in the phone field applies the phone and code
     * rules and skips the email check; otherwise email must be non-empty. Both passwords must then
     * be 6..16 long after trimming and equal. Each failure shows one toast and returns false.
     */
    private fun judgeLoginEntry(): Boolean {
        if (phoneNoNull) {
            val phone = findViewById<EditText>(R.id.et_phone)?.text.toString().trim { it <= ' ' }
            if ("" == phone) {
                ToastUtil.showToast("手机号码或者邮箱不能为空")
                return false
            } else {
                // Only the length is checked: "1380013800" (10 characters) fails, and any 11
                // characters pass.
                if (phone.length != 11) {
                    ToastUtil.showToast("您输入的手机号不正确")
                    return false
                }
            }
            val validate = findViewById<EditText>(R.id.et_validate)?.text.toString().trim { it <= ' ' }
            if ("" == validate) {
                ToastUtil.showToast("验证码不能为空")
                return false
            }
        } else {
            val phone = findViewById<EditText>(R.id.et_email)?.text.toString().trim { it <= ' ' }
            if ("" == phone) {
                ToastUtil.showToast("手机号码或者邮箱不能为空")
                return false
            }
        }
        val password = findViewById<EditText>(R.id.et_pass)?.text.toString().trim { it <= ' ' }
        if ("" == password) {
            ToastUtil.showToast("密码不能为空")
            return false
        } else {
            if (password.length < 6 || password.length > 16) {
                ToastUtil.showToast("密码在6位到16位之间")
                return false
            }
        }
        val cPassword = findViewById<EditText>(R.id.et_confirm_pass)?.text.toString().trim { it <= ' ' }
        if ("" == cPassword) {
            ToastUtil.showToast("确认密码不能为空")
            return false
        } else {
            if (cPassword.length < 6 || cPassword.length > 16) {
                ToastUtil.showToast("密码在6位到16位之间")
                return false
            }
        }
        // The lengths were already checked, so this step only catches different texts, e.g.
        // "abcdef" against "abcdeg".
        if (password != cPassword) {
            ToastUtil.showToast("两次输入的密码不一致,请重新输入")
            return false
        }
        return true
    }

    private fun judgeSecondEntry(): Boolean {
        if ("" == findViewById<TextView>(R.id.tv_unit)?.text.toString().trim { it <= ' ' }) {
            ToastUtil.showToast("单位不能为空")
            return false
        }
        if ("" == findViewById<TextView>(R.id.tv_office)?.text.toString().trim { it <= ' ' }) {
            ToastUtil.showToast("部门不能为空")
            return false
        }
        if ("" == findViewById<TextView>(R.id.tv_post)?.text.toString().trim { it <= ' ' }) {
            ToastUtil.showToast("职务不能为空")
            return false
        }
        if ("" == findViewById<TextView>(R.id.tv_level)?.text.toString().trim { it <= ' ' }) {
            ToastUtil.showToast("级别不能为空")
            return false
        }
        return true
    }

    /**
     * Back goes through back(), which does nothing while a page animation runs. Every other key
     * is passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hides the soft keyboard, then ends the page through the base class; ignored while a slide
     * runs.
     */
    fun back() {
        if (isStop) return
        Utils.hideKey(findViewById(R.id.view_back))
        endOneActivity()
    }

    /**
     * Not guarded by isStop. The phone number is checked locally before a code is requested.
     */
    fun validateClick() {
        Utils.hideKey(findViewById(R.id.tv_validate))
        if (!judgeAuthCode()) {
            return
        }
        getAuthCode()
    }

    /**
     * Flips between 0 and 1 and swaps the icon. changeSecondBtn still runs during a slide, but it
     * only repaints.
     */
    fun setManager() {
        if (!isStop){
            choiceManager = if (choiceManager == 0) 1 else 0
            changeImgBtn(findViewById(R.id.img_manager), choiceManager)
        }
        changeSecondBtn()
    }

    fun setTeam() {
        if (!isStop){
            choiceTeam = if (choiceTeam == 0) 1 else 0
            changeImgBtn(findViewById(R.id.img_team), choiceTeam)
        }
        changeSecondBtn()
    }

    /**
     * The number passed to startActChoice selects the chooser: level 6, post 5, office 2, unit 1.
     */
    fun choiceLevel() {
        if (!isStop){
            startActChoice(6)
        }
    }

    fun choicePost() {
        if (!isStop){
            startActChoice(5)
        }
    }

    fun choiceOffice() {
        if (!isStop){
            startActChoice(2)
        }
    }

    fun choiceUnit() {
        if (!isStop){
            startActChoice(1)
        }
    }

    /**
     * 获取验证码
     */
    private fun getAuthCode() {
        // The presenter receives a single entry, the trimmed phone text.
        val params: MutableList<Any?> = ArrayList()
        params.add(
            (findViewById<EditText>(R.id.et_phone)?.text
                .toString() + "").trim { it <= ' ' })
        if (mPresenter != null) {
            mPresenter!!.getAuthCode(params)
        }
    }

    /**
     * The timer starts only here, so a failed request never starts it.
     */
    override fun getAuthCodeSuccessStatus() {
        if (timer != null) {
            timer!!.start()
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
     * mark 0 shows a toast, and mark 1 shows a prompt whose button only closes it; any other mark
     * shows nothing.
     */
    override fun getFail(msg: String, mark: Int) {
        when (mark) {
            0 -> ToastUtil.showToast(msg)
            1 ->showPromptDlg(msg, 1)
        }
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * msg is not shown. The fixed prompt uses mark 0, so confirming it finishes this activity.
     */
    override fun activationAccount(msg: String) {
        showPromptDlg("亲,您已激活账号,无需再次激活.", 0)
    }

    /**
     * Same phone rule as judgeLoginEntry, but with its own empty-field toast.
     */
    private fun judgeAuthCode(): Boolean {
        val phone = (findViewById<EditText>(R.id.et_phone)?.text
            .toString() + "").trim { it <= ' ' }
        if ("" == phone) {
            ToastUtil.showToast("手机号码不能为空")
            return false
        } else {
            if (phone.length != 11) {
                ToastUtil.showToast("您输入的手机号不正确")
                return false
            }
        }
        return true
    }

    /**
     * 1 shows share_no_choice and any other value shows share_yes_choice; a null view is ignored.
     */
    private fun changeImgBtn(imageView: ImageView?, is_choice_mark: Int) {
        if (is_choice_mark == 1) {
            imageView?.setImageResource(R.drawable.share_no_choice)
        } else {
            imageView?.setImageResource(R.drawable.share_yes_choice)
        }
    }

    /**
     * Mark 5 (post) opens ChangePostActivity without the name extra. Every other mark opens
     * ActChoiceDataActivity with the mark, the trimmed name and the current userInfo. Both use
     * request code 1122.
     */
    private fun startActChoice(mark: Int) {
        if (mark != 5) {
            val it = Intent(this, ActChoiceDataActivity::class.java)
            it.putExtra("mark", mark)
            it.putExtra("name", findViewById<EditText>(R.id.et_name)?.text.toString().trim { it <= ' ' })
            it.putExtra("act_user_info", userInfo)
            startOneActivityForResult(it, 1122)
        } else {
            val it = Intent(this, ChangePostActivity::class.java)
            it.putExtra("mark", mark)
            it.putExtra("act_user_info", userInfo)
            startOneActivityForResult(it, 1122)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Switches on resultCode, not requestCode. Any child that returns 1133 with a non-null
        // "info" extra replaces userInfo and refills the second page; other results are ignored.
        when (resultCode) {
            1133 -> {
                val bundle = data?.extras
                if (bundle != null && bundle["info"] != null) {
                    // The cast throws if "info" holds some other type.
                    userInfo = bundle["info"] as ActUserInfo
                    if (userInfo != null) {
                        setSecondInfo(userInfo!!)
                    }
                }
            }
        }
    }

    /**
     * Sends a single entry, the trimmed name. The answer comes back through judgeNameSuccessStatus
     * or getFail.
     */
    private fun judgeName() {
        val params: MutableList<Any> = java.util.ArrayList()
        params.add(
            (findViewById<EditText>(R.id.et_name)?.text.toString() + "").trim { it <= ' ' })
        if (mPresenter != null) {
            mPresenter!!.judgeName(params)
        }
    }

    /**
     * 验证名称成功
     */
    override fun judgeNameSuccessStatus(actUserInfo: ActUserInfo) {
        userInfo = actUserInfo
        if (userInfo == null) {
            return
        }
        setSecondInfo(userInfo!!)
        // Both slides start together: the name page moves right and the step bar reaches 2 when it
        // ends, while the second page slides in from the left.
        moveAnimation(findViewById(R.id.name_cl), true, 2)
        moveAnimation(findViewById(R.id.second_cl), false, 0)
    }
    /**
     * Cannot be cancelled by touch or back. With mark 0 the button also ends the activity; any
     * other mark only closes the dialog.
     */
    private fun showPromptDlg(content: String, mark: Int) {
        val promptDialog = OneBtnTitleDialog(this)
        promptDialog.setmTitle("提示")
        promptDialog.setmContent(content)
        promptDialog.setmRight("确定")
        promptDialog.show()
        promptDialog.setCanceledOnTouchOutside(false)
        promptDialog.setCancelable(false)
        promptDialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                promptDialog.dismiss()
                if (mark == 0) {
                    endOneActivity()
                }
            }
        })
    }

    /**
     * 判断第二页数据
     */
    private fun judgeSecond() {
        // The presenter receives, in order: userInfo, the trimmed et_de_phone text, and choiceTeam
        // and choiceManager as "0" or "1".
        val params: MutableList<Any?> = ArrayList()
        if (userInfo != null) {
            params.add(userInfo)
            params.add(
                (findViewById<EditText>(R.id.et_de_phone)?.text
                    .toString() + "").trim { it <= ' ' })
            params.add(choiceTeam.toString() + "")
            params.add(choiceManager.toString() + "")
            if (mPresenter != null) {
                mPresenter!!.judgeSecond(params)
            }
        } else {
            if (mPresenter != null) {
                // Without userInfo, null replaces the whole list, and the presenter handles that
                // case.
                mPresenter!!.judgeSecond(null)
            }
        }
    }

    /**
     * Same two-part slide as the name page, with the step bar moving to 3.
     */
    override fun judgeSecondSuccessStatus() {
        moveAnimation(findViewById(R.id.second_cl), true, 3)
        moveAnimation(findViewById(R.id.three_cl), false, 0)
    }
    private fun threeConfirm() {
        // Order: phone, email, password, verification code, userId. Each is trimmed, and userId
        // becomes "" when missing. The confirm field is not sent, because judgeLoginEntry already
        // required it to equal the password.
        val params: MutableList<Any?> = ArrayList()
        if (userInfo != null) {
            params.add(
                (findViewById<EditText>(R.id.et_phone)?.text
                    .toString() + "").trim { it <= ' ' })
            params.add(
                (findViewById<EditText>(R.id.et_email)?.text
                    .toString() + "").trim { it <= ' ' })
            params.add(
                (findViewById<EditText>(R.id.et_pass)?.text
                    .toString() + "").trim { it <= ' ' })
            params.add(
                (findViewById<EditText>(R.id.et_validate)?.text
                    .toString() + "").trim { it <= ' ' })
            params.add(userInfo?.userId?.trim { it <= ' ' } ?: "")
            if (mPresenter != null) {
                mPresenter!!.threeConfirm(params)
            }
        } else {
            if (mPresenter != null) {
                mPresenter!!.threeConfirm(null)
            }
        }

    }

    override fun threeConfirmSuccessStatus() {
        Utils.hideKey(findViewById(R.id.view_back))
        showEndDlg("账号已提交管理员审核，请等待短信或邮件通知！")
    }
    /**
     * Cannot be cancelled. Pressing OK stores the account locally, then ends the activity with
     * code 1180 and this activity's own intent.
     */
    private fun showEndDlg(content: String) {
        val endDialog = OneBtnH5TitleDialog(this)
        endDialog.setmTitle("提示")
        endDialog.setmContent(content)
        endDialog.setmRight("确定")
        endDialog.show()
        endDialog.setCanceledOnTouchOutside(false)
        endDialog.setCancelable(false)
        endDialog.setLis(object : OneBtnH5TitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                endDialog.dismiss()
                // saveAccount runs before the activity ends, while the fields can still be read.
                saveAccount()
                endOneActivityForResult(intent, 1180)
            }
        })
    }

    /**
     * 将账号存起来
     */
    private fun saveAccount() {
        var userInfo = CONST.userLoginInfo
        if (userInfo == null) {
            userInfo = UserInfo()
        }
        if (!TextUtils.isEmpty((findViewById<EditText>(R.id.et_phone)?.text
                .toString() + "").trim { it <= ' ' })
        ) {
            userInfo.account = (findViewById<EditText>(R.id.et_phone)?.text
                .toString() + "").trim { it <= ' ' }
        } else {
            if (!TextUtils.isEmpty(
                    (findViewById<EditText>(R.id.et_email)?.text
                        .toString() + "").trim { it <= ' ' })
            ) {
                userInfo.account = (findViewById<EditText>(R.id.et_email)?.text
                    .toString() + "").trim { it <= ' ' }
            }
        }
        CONST.saveUserLoginInfo(userInfo)
    }

    /**
     * Unit, office and level are filled only when both name and id are present, and each id is
     * kept in the view's tag; post needs only a name. Fields without data keep their current text.
     */
    private fun setSecondInfo(userInfo: ActUserInfo) {
        if (userInfo.companyName != null && userInfo.companyId != null) {
            if (findViewById<TextView>(R.id.tv_unit) != null) {
                findViewById<TextView>(R.id.tv_unit).text =
                    if (userInfo.companyName != null) userInfo.companyName!!.trim { it <= ' ' } else null
            }
            if (findViewById<TextView>(R.id.tv_unit) != null) {
                findViewById<TextView>(R.id.tv_unit).tag =
                    if (userInfo.companyId != null) userInfo.companyId!!.trim { it <= ' ' } else null
            }
        }
        if (userInfo.officeName != null && userInfo.officeId != null) {
            if (findViewById<TextView>(R.id.tv_office) != null) {
                findViewById<TextView>(R.id.tv_office).text =
                    if (userInfo.officeName != null) userInfo.officeName!!.trim { it <= ' ' } else null
            }
            if (findViewById<TextView>(R.id.tv_office) != null) {
                findViewById<TextView>(R.id.tv_office).tag =
                    if (userInfo.officeId != null) userInfo.officeId!!.trim { it <= ' ' } else null
            }
        }
        if (userInfo.positionName != null) {
            if (findViewById<TextView>(R.id.tv_post) != null) {
                findViewById<TextView>(R.id.tv_post).text =
                    if (userInfo.positionName != null) userInfo.positionName!!.trim { it <= ' ' } else null
            }
        }
        if (userInfo.levelName != null && userInfo.levelId != null) {
            if (findViewById<TextView>(R.id.tv_level) != null) {
                findViewById<TextView>(R.id.tv_level).text =
                    if (userInfo.levelName != null) userInfo.levelName!!.trim { it <= ' ' } else null
            }
            if (findViewById<TextView>(R.id.tv_level) != null) {
                findViewById<TextView>(R.id.tv_level).tag =
                    if (userInfo.levelId != null) userInfo.levelId!!.trim { it <= ' ' } else null
            }
        }
        if (userInfo.zuoji != null) {
            if (findViewById<EditText>(R.id.et_de_phone) != null) {
                findViewById<EditText>(R.id.et_de_phone).setText(
                    if (userInfo.zuoji != null) userInfo.zuoji!!.trim { it <= ' ' } else null
                )
            }
            if (findViewById<EditText>(R.id.et_de_phone) != null) {
                // Moves the cursor to the end of the filled-in text.
                findViewById<EditText>(R.id.et_de_phone).setSelection(
                    findViewById<EditText>(R.id.et_de_phone).text.length
                )
            }
        }
        // Only the trimmed text "0" gives 0; null or any other text gives 1. Example: isEader " 0
        // " gives 0, and "1" gives 1.
        choiceTeam = if ("0" == if (userInfo.isEader != null) userInfo.isEader!!.trim{ it <= ' '} else null) 0 else 1
        changeImgBtn(findViewById(R.id.img_team), choiceTeam)
        choiceManager = if ("0" == if (userInfo.isOffice != null) userInfo.isOffice!!.trim { it <= ' ' } else null) 0 else 1
        changeImgBtn(findViewById(R.id.img_manager), choiceManager)
        // Repaints the next button, since the four texts may have just changed.
        changeSecondBtn()
    }

    /**
     * Sets the title, the starred titles, the top view and the tip text; runs once from onCreate.
     */
    private fun initData() {
        if (findViewById<TextView>(R.id.tv_title) != null) {
            findViewById<TextView>(R.id.tv_title).text = "激活账号"
        }
        setData()
        setTopView(findViewById(R.id.view_top_top))
        setTips()
    }

    private fun setTips() {
        // Joins seven pieces and colours the second, fourth and sixth: "手机", "邮箱" and "6-16".
        setTextViewColor(findViewById<TextView>(R.id.tv_prompt),
            "提示:\n1.", "手机", "和", "邮箱", "必填其一，将作为登录账号。若均填写，则都可作为登录账号；\n2.密码由","6-16","位数字、字母或符号组成，至少含有2种及以上的字符。",R.color.bg_e71b11)
    }
    /**
     * The spans cover value2, value4 and value6, each starting at the summed lengths of the pieces
     * before it. With the tip text, value1 is 6 characters, so value2 spans [6, 8) and value4
     * spans [9, 11). Each range needs its own ForegroundColorSpan, because a span object can sit
     * at only one range.
     */
    private fun setTextViewColor(textView: TextView?, value1: String, value2: String, value3: String, value4: String, value5: String, value6: String, value7: String, color: Int) {
        if (textView == null) {
            return
        }
        val text = SpannableString(value1+value2+value3+value4+value5+value6+value7)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext,color))
        val foregroundColorSpan2 = ForegroundColorSpan(ContextCompat.getColor(applicationContext,color))
        val foregroundColorSpan3 = ForegroundColorSpan(ContextCompat.getColor(applicationContext,color))
        text.setSpan(foregroundColorSpan,value1.length, value1.length+value2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(foregroundColorSpan2,value1.length+value2.length+value3.length, value1.length+value2.length+value3.length+value4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(foregroundColorSpan3,value1.length+value2.length+value3.length+value4.length+value5.length, value1.length+value2.length+value3.length+value4.length+value5.length+value6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = text
    }
    private fun setData() {
        addStar()
    }

    /**
     * @param layout:移动的布局
     * @param is_left：true：移出 false：移入
     * @param step:添加到哪一步
     */
    private fun moveAnimation(layout: ConstraintLayout?, is_left: Boolean, step: Int) {
        // Outgoing page: slides from 0 to the window width. When the slide ends, the page is
        // hidden, the step bar moves and the keyboard is hidden.
        if (is_left) {
            val animator = ObjectAnimator.ofFloat(
                layout, "translationX",
                0f, Utils.winWidth.toFloat()
            )
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    layout?.visibility = View.VISIBLE
                    // isStop is set at the start, so the page buttons ignore taps for the 500 ms
                    // slide.
                    isStop = true
                }

                override fun onAnimationEnd(animator: Animator) {
                    // GONE takes the page that slid out of layout, so it stops receiving touches.
                    layout?.visibility = View.GONE
                    isStop  = false
                    if (findViewById<StepBarView>(R.id.step_view) != null) {
                        findViewById<StepBarView>(R.id.step_view).setReachedStep(step)
                    }
                    Utils.hideKey(findViewById(R.id.view_back))
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            animator.setDuration(500)
            animator.start()
        } else {
            // Incoming page: starts one window width to the left and slides to 0. It becomes
            // VISIBLE at the start, so it can stay hidden until then.
            val animator : ObjectAnimator
            animator = ObjectAnimator
                .ofFloat(
                    layout, "translationX", 0 - Utils.winWidth.toFloat(), 0f
                )
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isStop = true
                    layout?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                    isStop = false
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            animator.setDuration(500)
            animator.start()
        }
    }

}
