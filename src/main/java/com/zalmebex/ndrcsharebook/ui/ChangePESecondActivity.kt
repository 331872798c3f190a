package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.ChangePESecondPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChangePESecondView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.timer.AuthTimer
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import java.lang.ref.WeakReference

/**
 * 更改手机号或邮箱
 */
class ChangePESecondActivity : BaseActivity<ChangePESecondView, ChangePESecondPresenter<ChangePESecondView>>(), ChangePESecondView {

    /**
     * Set only from the "from" extra; -1 stays when the key is missing, and then initDisplay
     * matches neither branch, so the layout keeps its defaults.
     */
    private var from = -1 //1 更改手机号 2:更改邮箱
    private var content: String? = null

    /**
     * Set by the text watcher of the first field: in phone mode only an 11-character trimmed entry
     * makes it true, and in email mode any non-empty entry does.
     */
    private var userPhoneNoNull = false //电话号码不为空
    /**
     * Set by the text watcher of the code field. Together with userPhoneNoNull it decides only the
     * confirm button's color, because confirmClick still runs judgeEntry whatever the color.
     */
    private var validateNoNull = false //验证码不为空

    private var timer: AuthTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pesecond)

        // Extras must be read before initData, because initDisplay chooses the phone or email
        // layout from the value of from.
        getIntentData()

        initClick()
        initData()
        initTimer()
    }

    private fun initTimer() {
        // Only created here. getAuthCodeSuccess starts it after the presenter reports the code
        // request went through, and onDestroy cancels it.
        timer = AuthTimer(60000, 1000)
        timer?.setmView(findViewById(R.id.validate))
    }

    private fun getIntentData() {
        intent.extras?.let {
            from = it.getInt("from", -1)
            // If the key is absent the value becomes an empty string, but if the intent has no
            // extras at all content stays null.
            content = it.getString("content", "")
        }
    }

    private fun initClick() {
        // Each view gets its own FastClick, which routes by view id to back, confirmClick or
        // validateClick.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.validate)?.setOnClickListener(FastClick(this))
        initTextChangedLis()
    }

    /**
     * 设置文字修改的监听器
     */
    private fun initTextChangedLis() {
        // The mark argument tells the shared watcher class which field it serves: 0 is the
        // phone/email field, 1 is the code field.
        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(ChangePETextWatcher(this, 0))
        findViewById<EditText>(R.id.et_authcode)?.addTextChangedListener(ChangePETextWatcher(this, 1))
    }

    /**
     * 更改按钮背景色
     */
    private fun changeBtnColor(change: Boolean, textView: TextView?) {
        if (change) {
            textView?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            textView?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun initData() {
        initDisplay()
        setTopView(findViewById(R.id.view_top_top))
    }

    /**
     * 显示不同样式
     */
    private fun initDisplay() {

        when (from) {
            1 -> changePhone()
            2 -> changeEMail()
        }
    }

    /**
     * 更改邮箱
     */
    private fun changeEMail() {
        findViewById<TextView>(R.id.tv_title)?.text = "更改邮箱"
        findViewById<TextView>(R.id.tv_content_title)?.text = resources.getString(R.string.email)
        // The 30-character cap limits typing only. judgeEntry still checks the text with
        // Utils.isEmail.
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(30))
        findViewById<EditText>(R.id.et_content)?.hint = resources.getString(R.string.please_input_email)
        findViewById<EditText>(R.id.et_content)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The stored content is put into the field only when Utils.isTextNull(content) returns
        // true, and the cursor is then placed after the last character.
        if (Utils.isTextNull(content)) {
            findViewById<EditText>(R.id.et_content)?.setText(content)
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length ?: 0)
        }
        showAuthCode(false)
    }

    /**
     * 更改手机号
     */
    private fun changePhone() {
        findViewById<TextView>(R.id.tv_title)?.text = "更改手机号"
        findViewById<TextView>(R.id.tv_content_title)?.text = resources.getString(R.string.phone)
        // The 11-character cap matches the exact length-11 checks in judgeAuthCode, judgeEntry and
        // the text watcher.
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(11))
        findViewById<EditText>(R.id.et_content)?.inputType = InputType.TYPE_CLASS_PHONE
        findViewById<EditText>(R.id.et_content)?.hint = resources.getString(R.string.please_input_phone)
        if (content != null && "" != content) {
            findViewById<EditText>(R.id.et_content)?.setText(content)
            findViewById<EditText>(R.id.et_content)?.setSelection(findViewById<EditText>(R.id.et_content)?.text?.length ?: 0)
        }
        // Only phone changes show the verification-code row. In email mode the row is hidden and
        // judgeEntry does not require a code.
        showAuthCode(true)
    }

    /**
     * 显示验证码布局
     */
    private fun showAuthCode(is_show: Boolean) {
        if (is_show) {
            findViewById<TextView>(R.id.tv_authcode_title)?.visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_authcode)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.validate)?.visibility = View.VISIBLE
            findViewById<View>(R.id.view_authcode)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_authcode_title)?.visibility = View.GONE
            findViewById<EditText>(R.id.et_authcode)?.visibility = View.GONE
            findViewById<TextView>(R.id.validate)?.visibility = View.GONE
            findViewById<View>(R.id.view_authcode)?.visibility = View.GONE
        }
    }

    override fun createPresenter(): ChangePESecondPresenter<ChangePESecondView> {
        return ChangePESecondPresenter()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back returns false after closing the page. Every other key goes on to default
                // handling.
                back();return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 获取验证码
     */
    fun validateClick() {
        Utils.hideKey(findViewById<TextView>(R.id.validate))
        // judgeAuthCode checks only the phone field, so a code is requested only for a non-empty
        // trimmed entry of exactly 11 characters.
        if (judgeAuthCode()) {
            getAuthCode()
        }
    }

    /**
     * 确认
     */
    fun confirmClick() {
        Utils.hideKey(findViewById<TextView>(R.id.validate))
        // For an unrecognized from, judgeEntry returns true, so confirm still sends the request.
        if (judgeEntry()) {
            confirm()
        }
    }

    /**
     * 页面返回
     */
    fun back() {
        Utils.hideKey(findViewById<TextView>(R.id.validate))
        endOneActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps the countdown from going on after the page is destroyed.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * 覆写监听器
     */
    private class ChangePETextWatcher: TextWatcher {

        private val mark: Int? //0:为第一个输入框 1:第二个输入框
        private val atyInstance: WeakReference<ChangePESecondActivity>

        /**
         * @param aty 当前activity
         * @param mark 0:为第一个输入框 1:第二个输入框
         */
        constructor(aty: ChangePESecondActivity, mark:Int) {
            this.mark = mark
            atyInstance = WeakReference(aty)
        }

        override fun afterTextChanged(s: Editable?) {
            val activity = atyInstance.get()
            // The watcher holds the activity only weakly, so it stops when the activity is gone or
            // finishing.
            if (activity == null || activity.isFinishing || s == null) {
                return
            }

            when {
                mark == 0 -> {
                    if (activity.from == 1) {
                        if (activity.timer != null) {
                            // The validate label's color is only updated while the timer's number
                            // equals 60. Otherwise the text it shows is left untouched.
                            if (activity.timer?.number == 60) {
                                // This check uses the raw Editable length, while the flag below
                                // uses the trimmed field text.
                                if (s.length == 11) {
                                    activity.findViewById<TextView>(R.id.validate)?.setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.bg_e71b11))
                                } else {
                                    activity.findViewById<TextView>(R.id.validate)?.setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.bg_666666))
                                }
                            }
                        }
                        val text = activity.findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                        // For non-empty text this is true only at length 11. For example, length
                        // 10 fails the first part and length 11 passes both parts, so 11 is the
                        // only length that enables the button.
                        activity.userPhoneNoNull = if ("" != text) {
                            (text.length < 1 || text.length > 10) && text.length <= 11
                        } else {
                            false
                        }
                        activity.changeBtnColor(activity.userPhoneNoNull && activity.validateNoNull, activity.findViewById<TextView>(R.id.tv_confirm))
                    } else {
                        // Email mode ignores validateNoNull, because the code field is hidden
                        // there, so any non-empty text lights the button.
                        activity.userPhoneNoNull = s.isNotEmpty()
                        activity.changeBtnColor(activity.userPhoneNoNull, activity.findViewById<TextView>(R.id.tv_confirm))
                    }
                }
                mark != null && mark == 1 -> {
                    // A single character is enough to set this flag. No length is checked for the
                    // code.
                    activity.validateNoNull = s.isNotEmpty()
                    activity.changeBtnColor(activity.userPhoneNoNull && activity.validateNoNull, activity.findViewById<TextView>(R.id.tv_confirm))
                }
                else -> {
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * 快速点击
     */
    private class FastClick: OnClickFastListener {

        private val atyInstance: WeakReference<ChangePESecondActivity>

        constructor(aty: ChangePESecondActivity) {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            when (v.id) {
                // Ids not listed here are ignored.
                R.id.validate -> activity.validateClick()
                R.id.view_back -> activity.back()
                R.id.tv_confirm -> activity.confirmClick()
            }
        }
    }

    /**
     * 判断验证码
     */
    private fun judgeAuthCode(): Boolean {
        val text = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
        if ("" == text) {
            ToastUtil.showToast("手机号码不能为空")
            return false
        }
        // An entry of any length but 11 shows the "incorrect number" toast and blocks the code
        // request.
        if (text.length != 11) {
            ToastUtil.showToast("您输入的手机号不正确")
            return false
        }
        return true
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

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 确认更改
     */
    private fun confirm() {
        // The presenter receives these values in a fixed order: from, then the trimmed phone or
        // email, then the trimmed code. The code is added even in email mode, where the field is
        // hidden.
        val numberList = arrayListOf<Any>()
        //from
        numberList.add(from)
        //phone email
        findViewById<EditText>(R.id.et_content)?.text.toString().let {
            numberList.add(it.trim())
        }
        //authCode
        findViewById<EditText>(R.id.et_authcode)?.text.toString().let {
            numberList.add(it.trim())
        }
        mPresenter?.confirm(numberList)
    }

    override fun confirmSuccess() {
        // Success first shows a dialog, and changeSuccess runs only when its right button is
        // tapped, with the trimmed field text as content.
        findViewById<EditText>(R.id.et_content)?.text.toString().let {
            showWaringDialog(it.trim())
        }
    }

    /**
     * 更改成功
     */
    private fun changeSuccess(content: String?) {
        // The launching intent is reused as the result data. Its "content" extra is replaced with
        // the new value, and the other extras go back unchanged.
        val intent = intent
        intent.putExtra("content", content)
        if (from == 1) {//更改手机号
            val userInfo = CONST.userInfo
            val logininfo = CONST.userLoginInfo
            // If either cached record is missing, nothing is saved locally, but the result code is
            // still set and the page still closes.
            if (userInfo != null && logininfo != null) {
                userInfo.phone = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                val landType = userInfo.logintype?.trim()
                // For a logintype of "1", a phone change also rewrites the account on both
                // records, and the login record is saved before the user record.
                if ("1" == landType) { //更改还需要更改账户信息
                    userInfo.account = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                    logininfo.account = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                    CONST.saveUserLoginInfo(logininfo)
                }
                CONST.saveUserInfo(userInfo)
            }
            setResult(1184, intent)

        } else if (from == 2) { //更改邮箱
            val userInfo = CONST.userInfo
            val logininfo = CONST.userLoginInfo
            if (userInfo != null && logininfo != null) {
                userInfo.email = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                val landType = userInfo.logintype?.trim()
                // For email, a logintype of "0" triggers the account rewrite instead of "1".
                if ("0" == landType) { //更改还需要更改账户信息
                    userInfo.account = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                    logininfo.account = findViewById<EditText>(R.id.et_content)?.text.toString().trim()
                    CONST.saveUserLoginInfo(logininfo)
                }
                CONST.saveUserInfo(userInfo)
            }
            // The caller tells the two outcomes apart by result code, 1184 for phone and 1185 for
            // email. For any other from, no result is set.
            setResult(1185, intent)
        }

        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    /**
     * 显示警告
     */
    private fun showWaringDialog(content: String?) {
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        // The message depends only on from. Anything other than 1 gets the email wording.
        dialog.setmContent(if (from == 1) "更改手机号成功!下次可使用新的手机号登录." else "更改邮箱成功!下次可使用新的邮箱登录.")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object: OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View) {
                // The save and the page close happen here, so leaving without tapping the button
                // saves nothing locally.
                changeSuccess(content)
            }
        })
    }

    /**
     * 判断输入情况
     */
    private fun judgeEntry(): Boolean {
        if (from == 1) {
            // Phone mode needs a trimmed number of exactly 11 characters and then a non-empty
            // code. The first failing check shows its toast and returns false.
            findViewById<EditText>(R.id.et_content)?.text.toString().trim().let {
                if ("" == it) {
                    ToastUtil.showToast("手机号码不能为空?")
                    return false
                } else if (it.length != 11) {
                    ToastUtil.showToast("您输入的手机号不正确")
                    return false
                }
            }

            findViewById<EditText>(R.id.et_authcode)?.text.toString().trim().let {
                if ("" == it) {
                    ToastUtil.showToast("验证码不能为空")
                    return false
                }
            }

        } else if (from == 2) {
            findViewById<EditText>(R.id.et_content)?.text.toString().trim().let {
                if ("" == it) {
                    ToastUtil.showToast("邮箱地址不能为空?")
                    return false
                } else if (!Utils.isEmail(it)) {
                    ToastUtil.showToast("邮箱地址错误,请填写正确的邮箱地址")
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取验证码
     */
    private fun getAuthCode() {
        // The code request carries a single value, the trimmed phone number, unlike confirm's
        // three-value list.
        val numberList = arrayListOf<Any>()
        findViewById<EditText>(R.id.et_content)?.text.toString().let {
            numberList.add(it.trim())
        }
        mPresenter?.getAuthCode(numberList)
    }

    override fun getAuthCodeSuccess() {
        // The timer starts only after the presenter calls back with success, so a failed request
        // does not start the countdown.
        timer?.start()
    }

}
